/*
 * Stand-in for the real backend (local runs and tests only): the /api/v2 service. app_settings (the app's
 * configuration rows of the app_settings table, for any non-empty app_secret), public_data (the lookup tables in one
 * object) and cv/generator (the user's CV as a PDF, stored in storage, its URL returned). The PDF is written by hand:
 * Helvetica with WinAnsi encoding, so Bengali text is romanised letter by letter (roughly) and any other character
 * outside Latin-1 becomes '?'.
 */
package backend;

import backend.Server.Req;
import backend.Server.Res;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Api {
    private static final Set<String> CONFIG_TYPES = Set.of("app_endpoint", "auth_end_point_v2", "token_for_auth_v2",
            "public_data", "valid_app_versions");
    private static final String[] PUBLIC_TABLES = {"division", "district", "education", "work_experience", "job_type", "university_list"};

    static Res handle(Req r, String sub) {
        switch (sub) {
            case "app_settings":
                return appSettings(r);
            case "public_data": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String t : PUBLIC_TABLES) m.put(t, Tables.view(t));
                return Server.json(200, List.of(m));
            }
            case "cv/generator":
                return r.method.equals("POST") ? cvGenerator(r) : Server.error(405, r.method + " not allowed");
            default:
                return Server.error(404, "no api route " + sub);
        }
    }

    @SuppressWarnings("unchecked")
    private static Res appSettings(Req r) {
        Object body = r.json();
        if (body instanceof List) body = ((List<Object>) body).isEmpty() ? null : ((List<Object>) body).get(0);
        Object secret = body instanceof Map ? ((Map<String, Object>) body).get("app_secret") : null;
        if (secret == null || Tables.text(secret).isEmpty()) return Server.error(401, "app_secret missing");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : Tables.view("app_settings")) if (CONFIG_TYPES.contains(row.get("type"))) rows.add(row);
        return Server.json(200, Tables.select(rows, r.query));
    }

    @SuppressWarnings("unchecked")
    private static Res cvGenerator(Req r) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String[] kv : r.query) fields.put(kv[0], kv[1]);
        String type = String.valueOf(r.header("Content-Type"));
        if (type.contains("json") && r.json() instanceof Map) fields.putAll((Map<String, Object>) r.json());
        else if (type.startsWith("multipart/")) for (Storage.Part p : Storage.multipart(type, r.body))
            fields.put(p.name(), new String(p.data(), StandardCharsets.UTF_8));
        else for (String[] kv : Server.parseForm(r.text())) fields.put(kv[0], kv[1]);
        String uid = Auth.user(Tables.text(fields.get("user_access_token")));
        if (uid == null) return Auth.unauthorized();
        if (fields.get("user_id") != null && !uid.equals(Tables.text(fields.get("user_id"))))
            return Server.error(403, "user_access_token belongs to another user");
        Map<String, Object> cv = Rpc.cvData(uid);
        if (cv == null) return Server.error(404, "no profile for this user");
        String key = "app-bucket/" + uid + "/cv/generated_cv.pdf";
        Storage.put(key, pdf(cvLines(cv)), "application/pdf");
        return Server.json(200, Map.of("data", Server.base + "storage/v1/object/public/" + key));
    }

    /** The CV as text lines: name and contact, then one line per entry of each section (its non-empty values). */
    @SuppressWarnings("unchecked")
    private static List<String> cvLines(Map<String, Object> cv) {
        List<String> l = new ArrayList<>(List.of("# " + Rpc.str(cv.get("full_name")), "Phone: +" + Rpc.str(cv.get("username")),
                "Email: " + Rpc.str(cv.get("email")), "Address: " + Rpc.str(cv.get("current_address")),
                "Date of birth: " + Rpc.str(cv.get("date_of_birth"))));
        String[] sections = {"user_experience_data", "Work experience", "user_education_data", "Education",
                "user_skills_data", "Skills", "user_courses_data", "Courses", "user_reference_data", "References"};
        for (int i = 0; i < sections.length; i += 2) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) cv.get(sections[i]);
            if (!items.isEmpty()) l.addAll(List.of("", "# " + sections[i + 1]));
            for (Map<String, Object> item : items) {
                StringJoiner line = new StringJoiner(", ");
                for (Object v : item.values()) {
                    if (Boolean.TRUE.equals(v)) line.add("ongoing");
                    else if (v != null && !(v instanceof Boolean) && !Rpc.str(v).isEmpty()) line.add(Rpc.str(v));
                }
                l.add(line.toString());
            }
        }
        return l;
    }

    // ---- a minimal PDF: A4 pages, lines starting with "# " in bold ----

    static byte[] pdf(List<String> lines) {
        List<StringBuilder> pages = new ArrayList<>();
        StringBuilder page = null;
        int y = 0;
        for (String line : lines) {
            boolean head = line.startsWith("# ");
            for (String part : wrap(latin(head ? line.substring(2) : line), head ? 60 : 95)) {
                int step = head ? 24 : 15;
                if (page == null || y - step < 50) {
                    pages.add(page = new StringBuilder());
                    y = 800;
                }
                y -= step;
                String esc = part.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                page.append("BT /F").append(head ? 2 : 1).append(head ? " 15" : " 10").append(" Tf 50 ").append(y)
                        .append(" Td (").append(esc).append(") Tj ET\n");
            }
        }
        if (pages.isEmpty()) pages.add(new StringBuilder());
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >>"
                    + " /Contents " + (6 + 2 * i) + " 0 R >>");
            String content = pages.get(i).toString();
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        out.add(line.toString());
        return out;
    }

    /** Romanisation of U+0980..U+09F3, one entry per code point: "-" none, "_" a sign that prints nothing. */
    private static final String[] BENGALI = ("- n ng h - a a i i u u ri li - - e oi - - o ou k kh g gh ng ch chh j jh n t th d"
            + " dh n t th d dh n - p f b bh m j r - l - - - sh sh s h - - _ - a i i u u ri ri - - e oi - - o ou _ t - - - - - -"
            + " - - _ - - - - r rh - y ri li - - - - 0 1 2 3 4 5 6 7 8 9 - - Tk Tk").split(" ");

    /** Text for a WinAnsi font: Bengali romanised (a consonant not followed by a vowel sign gets an 'a' inside a word). */
    static String latin(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 256) b.append(c);
            else if (c == '\u0964') b.append('.');
            else if (c == '\u200c' || c == '\u200d') continue;
            else if (c < 0x0980 || c > 0x09f3 || BENGALI[c - 0x0980].equals("-")) b.append('?');
            else {
                String r = BENGALI[c - 0x0980];
                b.append(r.equals("_") ? "" : r);
                char next = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
                boolean consonant = c >= 0x0995 && c <= 0x09b9 || c == 0x09dc || c == 0x09dd || c == 0x09df;
                boolean sign = next >= 0x09bc && next <= 0x09cd || next == 0x09d7;
                if (consonant && !sign && next >= 0x0980 && next <= 0x09ff) b.append('a');
            }
        }
        return b.toString();
    }
}
