/*
 * Stand-in for the real backend (local runs and tests only): the in-memory tables loaded from seed.json, and
 * rest/v1/<table> with the PostgREST rules the app relies on (filters eq/neq/gt/gte/lt/lte/in/is and not.<op>,
 * order, select, limit; POST/PATCH/DELETE with Prefer: return=representation).
 */
package backend;

import backend.Server.Req;
import backend.Server.Res;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

final class Tables {
    /** A table: its rows, its columns (every column seen) and the defaults of new rows. */
    record Table(List<Map<String, Object>> rows, Set<String> cols, Map<String, Object> defaults) {
        Table() {
            this(new ArrayList<>(), new LinkedHashSet<>(), new LinkedHashMap<>());
        }
    }

    /** Tables the rest API does not serve. */
    private static final Set<String> HIDDEN = Set.of("auth_users");
    /**
     * offset is not reserved here, so offset=10 is taken as a filter on a column named offset with
     * no operator and answers 400, whereas PostgREST skips that many rows.
     */
    private static final Set<String> RESERVED = Set.of("select", "order", "limit");
    private static final Map<String, Table> TABLES = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    static void load(String seedPath) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the seed " + Paths.get(seedPath).toAbsolutePath(), e);
        }
        Map<String, Object> seed = (Map<String, Object>) withBase(Server.GSON.fromJson(text, Object.class));
        TABLES.clear();
        Map<String, Object> defaults = (Map<String, Object>) seed.getOrDefault("_defaults", Map.of());
        defaults.forEach((table, d) -> TABLES.computeIfAbsent(table, k -> new Table()).defaults.putAll((Map<String, Object>) d));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            Table t = TABLES.computeIfAbsent(e.getKey(), k -> new Table());
            for (Object row : (List<Object>) e.getValue()) add(t, (Map<String, Object>) row);
        }
        Storage.seed((List<Object>) seed.getOrDefault("_storage", List.of()));
    }

    /** Replaces ${BASE} in every string of the seed by this server's base URL. */
    @SuppressWarnings("unchecked")
    private static Object withBase(Object v) {
        if (v instanceof String) return ((String) v).replace("${BASE}", Server.base);
        if (v instanceof List) ((List<Object>) v).replaceAll(Tables::withBase);
        if (v instanceof Map) ((Map<String, Object>) v).replaceAll((k, x) -> withBase(x));
        return v;
    }

    private static Map<String, Object> add(Table t, Map<String, Object> values) {
        long max = 0;
        for (Map<String, Object> r : t.rows()) if (r.get("id") instanceof Number) max = Math.max(max, ((Number) r.get("id")).longValue());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", values.containsKey("id") ? values.get("id") : (Object) (max + 1));
        row.putAll(t.defaults());
        row.putAll(values);
        t.rows().add(row);
        t.cols().addAll(row.keySet());
        return row;
    }

    static Table table(String name) {
        Table t = TABLES.get(name);
        if (t == null) throw new IllegalArgumentException("relation \"" + name + "\" does not exist");
        return t;
    }

    /** The live rows of a table (for the rpc functions). */
    static List<Map<String, Object>> rows(String name) {
        return table(name).rows();
    }

    static Map<String, Object> insert(String name, Map<String, Object> values) {
        return full(table(name), add(table(name), values));
    }

    /** Rows of name whose column col equals value (compared as text; null matches nothing). */
    static List<Map<String, Object>> where(String name, String col, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(name)) if (value != null && Objects.equals(text(r.get(col)), text(value))) out.add(r);
        return out;
    }

    static Map<String, Object> first(String name, String col, Object value) {
        List<Map<String, Object>> l = where(name, col, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static Object at(Map<String, Object> row, String col) {
        return row == null ? null : row.get(col);
    }

    static Map<String, Object> pick(Map<String, Object> row, String... cols) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : cols) m.put(c, row.get(c));
        return m;
    }

    /** A row with every column of its table (null where unset). */
    private static Map<String, Object> full(Table t, Map<String, Object> row) {
        return pick(row, t.cols().toArray(new String[0]));
    }

    static List<Map<String, Object>> view(String name) {
        Table t = table(name);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t.rows()) out.add(full(t, r));
        return out;
    }

    // ---- rest/v1/<table> ----

    @SuppressWarnings("unchecked")
    static Res handle(Req r, String name) {
        Res denied = Auth.gate(r);
        if (denied != null) return denied;
        if (HIDDEN.contains(name) || !TABLES.containsKey(name)) return Server.error(404, "relation \"" + name + "\" does not exist");
        Table t = TABLES.get(name);
        boolean representation = String.valueOf(r.header("Prefer")).contains("return=representation");
        List<Map<String, Object>> touched = new ArrayList<>();
        switch (r.method) {
            case "GET":
                return Server.json(200, select(view(name), r.query));
            case "POST": {
                Object body = r.json();
                List<Object> items = body instanceof List ? (List<Object>) body : List.of(body == null ? Map.of() : body);
                for (Object o : items) {
                    if (!(o instanceof Map)) throw new IllegalArgumentException("a row must be a JSON object");
                    touched.add(add(t, new LinkedHashMap<>((Map<String, Object>) o)));
                }
                return representation ? Server.json(201, project(t, touched, r)) : Server.empty(201);
            }
            case "PATCH": {
                Object body = r.json();
                if (!(body instanceof Map)) throw new IllegalArgumentException("PATCH needs a JSON object");
                for (Map<String, Object> row : t.rows()) {
                    if (!matches(row, r.query)) continue;
                    row.putAll((Map<String, Object>) body);
                    t.cols().addAll(row.keySet());
                    touched.add(row);
                }
                return representation ? Server.json(200, project(t, touched, r)) : Server.empty(204);
            }
            case "DELETE":
                t.rows().removeIf(row -> matches(row, r.query) && touched.add(row));
                return representation ? Server.json(200, project(t, touched, r)) : Server.empty(204);
            default:
                return Server.error(405, r.method + " not allowed");
        }
    }

    private static List<Map<String, Object>> project(Table t, List<Map<String, Object>> rows, Req r) {
        List<Map<String, Object>> full = new ArrayList<>();
        for (Map<String, Object> row : rows) full.add(full(t, row));
        return select(full, r.param("select") == null ? List.of() : List.<String[]>of(new String[]{"select", r.param("select")}));
    }

    // ---- PostgREST query rules, also used on rpc results ----

    static List<Map<String, Object>> select(List<Map<String, Object>> rows, List<String[]> params) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) if (matches(row, params)) out.add(row);
        String order = param(params, "order");
        if (order != null && !order.isEmpty()) {
            Comparator<Map<String, Object>> cmp = null;
            for (String term : order.split(",")) {
                String[] p = term.trim().split("\\.");
                // Only .desc is read from an order term; PostgREST's nullsfirst and nullslast
                // modifiers are ignored here, so nulls always go last ascending and first
                // descending.
                boolean desc = p.length > 1 && p[1].equals("desc");
                Comparator<Map<String, Object>> c = (a, b) -> compareValues(a.get(p[0]), b.get(p[0]), desc);
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            out.sort(cmp);
        }
        if (param(params, "limit") != null) out = new ArrayList<>(out.subList(0, Math.min(out.size(), Integer.parseInt(param(params, "limit")))));
        String sel = param(params, "select");
        if (sel == null || sel.trim().equals("*")) return out;
        List<Map<String, Object>> projected = new ArrayList<>();
        for (Map<String, Object> row : out) {
            Map<String, Object> m = new LinkedHashMap<>();
            // A selected column that no row has comes back as null here, where PostgREST answers
            // 400. Embedded resources written as name(cols) are not joined; the text is only split
            // at commas and used as keys.
            for (String c : sel.split(",")) {
                if (c.trim().equals("*")) m.putAll(row);
                else m.put(c.trim(), row.get(c.trim()));
            }
            projected.add(m);
        }
        return projected;
    }

    static String param(List<String[]> params, String name) {
        for (String[] kv : params) if (kv[0].equals(name)) return kv[1];
        return null;
    }

    static boolean matches(Map<String, Object> row, List<String[]> params) {
        for (String[] kv : params) {
            if (kv[0].isEmpty() || RESERVED.contains(kv[0])) continue;
            if (!test(row.get(kv[0]), kv[1])) return false;
        }
        return true;
    }

    /** One PostgREST condition such as eq.5, in.(1,2), is.null, not.eq.x. SQL rule: null fails every comparison. */
    private static boolean test(Object v, String expr) {
        boolean not = expr.startsWith("not.");
        if (not) expr = expr.substring(4);
        int dot = expr.indexOf('.');
        if (dot < 0) throw new IllegalArgumentException("bad filter \"" + expr + "\" (want operator.value)");
        String op = expr.substring(0, dot), arg = expr.substring(dot + 1);
        boolean ok;
        if (op.equals("is")) {
            ok = arg.equalsIgnoreCase("null") ? v == null : v != null && String.valueOf(v).equalsIgnoreCase(arg);
        } else {
            if (v == null) return false;
            switch (op) {
                case "eq": ok = compare(v, arg) == 0; break;
                case "neq": ok = compare(v, arg) != 0; break;
                case "gt": ok = compare(v, arg) > 0; break;
                case "gte": ok = compare(v, arg) >= 0; break;
                case "lt": ok = compare(v, arg) < 0; break;
                case "lte": ok = compare(v, arg) <= 0; break;
                case "in":
                    ok = false;
                    for (String a : arg.replaceAll("^\\(|\\)$", "").split(",")) ok |= compare(v, a.trim().replaceAll("^\"|\"$", "")) == 0;
                    break;
                // PostgREST operators not handled above, such as like, ilike or cs, answer 400
                // here instead of filtering.
                default: throw new IllegalArgumentException("unknown operator " + op);
            }
        }
        return not != ok;
    }

    /** A column value against a filter's text: numbers as numbers, booleans as true/false, the rest as text. */
    private static int compare(Object v, String arg) {
        if (v instanceof Boolean) return v.toString().equals(arg.toLowerCase()) ? 0 : 1;
        if (v instanceof Number) {
            try {
                return Double.compare(((Number) v).doubleValue(), Double.parseDouble(arg));
            } catch (NumberFormatException e) {
                return text(v).compareTo(arg);
            }
        }
        return text(v).compareTo(arg);
    }

    /** Ordering as PostgreSQL does by default: nulls last when ascending, first when descending. */
    private static int compareValues(Object a, Object b, boolean desc) {
        if (a == null || b == null) return a == b ? 0 : (a == null) != desc ? 1 : -1;
        int c = a instanceof Number && b instanceof Number
                ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                : text(a).compareTo(text(b));
        return desc ? -c : c;
    }

    /** A value as text: 5 for 5.0, JSON for lists and maps. */
    static String text(Object v) {
        if (v == null) return null;
        if (v instanceof Number && ((Number) v).doubleValue() == Math.rint(((Number) v).doubleValue()))
            return String.valueOf(((Number) v).longValue());
        if (v instanceof Map || v instanceof List) return Server.GSON.toJson(v);
        return v.toString();
    }
}
