/*
 * Stand-in for the real backend (local runs and tests only): storage/v1 objects in memory. Create (POST, an existing
 * object gives 400), replace (PUT), sign (POST object/sign/..., a missing object gives 400), signed read (GET
 * object/sign/...?token=, the token being a signing token or the user's live access token) and public read (GET
 * object/public/...). The seed's placeholder images are small solid-colour PNGs made here at start.
 */
package backend;

import backend.Server.Req;
import backend.Server.Res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Storage {
    /** "bucket/path" -> {bytes, content type} */
    private static final Map<String, Object[]> OBJECTS = new LinkedHashMap<>();
    /** signing token -> {"bucket/path", expiry in epoch ms} */
    private static final Map<String, Object[]> SIGNED = new HashMap<>();

    record Part(String name, String filename, String type, byte[] data) {
    }

    static void reset() {
        OBJECTS.clear();
        SIGNED.clear();
    }

    static byte[] get(String key) {
        Object[] o = OBJECTS.get(key);
        return o == null ? null : (byte[]) o[0];
    }

    static void put(String key, byte[] data, String type) {
        OBJECTS.put(key, new Object[]{data, type});
    }

    /** Seed entries: {bucket, path, color: "RRGGBB", width?, height?} makes a PNG, {bucket, path, pdf: [lines]} a PDF. */
    @SuppressWarnings("unchecked")
    static void seed(List<Object> entries) {
        for (Object o : entries) {
            Map<String, Object> e = (Map<String, Object>) o;
            String key = e.get("bucket") + "/" + e.get("path");
            if (e.containsKey("pdf")) {
                put(key, Api.pdf((List<String>) e.get("pdf")), "application/pdf");
            } else {
                int w = e.containsKey("width") ? ((Number) e.get("width")).intValue() : 4;
                int h = e.containsKey("height") ? ((Number) e.get("height")).intValue() : 4;
                put(key, png(w, h, Integer.parseInt((String) e.get("color"), 16)), "image/png");
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Res handle(Req r, String rest) {
        boolean sign = rest.startsWith("sign/"), pub = rest.startsWith("public/");
        String key = Server.decode(rest.substring(sign ? 5 : pub ? 7 : 0));
        Object[] obj = OBJECTS.get(key);
        if (r.method.equals("GET") && (sign || pub)) {
            String token = r.param("token");
            Object[] s = token == null ? null : SIGNED.get(token);
            // A signed read also passes when the token is the caller's live access token, which
            // Supabase Storage does not accept; there only the token issued by the sign call opens
            // the object.
            if (sign && !(s != null && s[0].equals(key) && (Long) s[1] > System.currentTimeMillis()) && Auth.user(token) == null)
                return storageError(400, "400", "InvalidJWT");
            // Public reads here serve any object in any bucket, while Supabase Storage serves them
            // only from buckets marked public.
            return obj == null ? storageError(404, "404", "Object not found") : new Server.Res(200, (String) obj[1], (byte[]) obj[0]);
        }
        String caller = Auth.caller(r);
        if (caller == null || caller.isEmpty() && !sign) return Auth.unauthorized();
        if (sign && r.method.equals("POST")) {
            if (obj == null) return storageError(400, "404", "Object not found");
            Map<String, Object> body = r.json() instanceof Map ? (Map<String, Object>) r.json() : Map.of();
            long seconds = body.get("expiresIn") instanceof Number ? ((Number) body.get("expiresIn")).longValue() : 60;
            String token = UUID.randomUUID().toString().replace("-", "");
            SIGNED.put(token, new Object[]{key, System.currentTimeMillis() + seconds * 1000});
            return Server.json(200, Map.of("signedURL", "/object/sign/" + key.replace(" ", "%20") + "?token=" + token));
        }
        if (!r.method.equals("POST") && !r.method.equals("PUT") || sign || pub) return Server.error(405, r.method + " not allowed here");
        if (r.method.equals("POST") && obj != null) return storageError(400, "409", "The resource already exists");
        String type = r.header("Content-Type");
        byte[] data = r.body;
        if (type != null && type.startsWith("multipart/")) {
            List<Part> parts = multipart(type, r.body);
            if (parts.isEmpty()) return Server.error(400, "no file part");
            data = parts.get(0).data();
            type = parts.get(0).type();
        }
        if (type == null || type.contains("*") || !type.contains("/")) {
            String k = key.toLowerCase();
            type = k.endsWith(".pdf") ? "application/pdf" : k.endsWith(".png") ? "image/png"
                    : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        }
        put(key, data, type);
        return Server.json(200, Map.of("Key", key));
    }

    /** Storage's error shape: the HTTP status, and its own statusCode (404, 409, ...) in the body. */
    private static Res storageError(int status, String code, String message) {
        return Server.json(status, Map.of("statusCode", code, "error", message, "message", message));
    }

    /** The parts of a multipart/form-data body. */
    static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String delim = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int head = s.indexOf("\r\n", pos) + 2, headEnd = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + delim, headEnd);
            if (head < 2 || headEnd < 0 || end < 0) break;
            String headers = s.substring(head, headEnd), type = null;
            for (String line : headers.split("\r\n"))
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), type,
                    Arrays.copyOfRange(body, headEnd + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** A w x h PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
