/*
 * Stand-in for the real backend (local runs and tests only): sign-in. The phone-OTP service writes each code to the
 * server's log instead of sending an SMS; auth/v1/token hands out opaque access and refresh tokens. Accounts live in
 * the hidden table auth_users {id, phone, password}; an account made by OTP validation has the phone as password.
 */
package backend;

import backend.Server.Req;
import backend.Server.Res;

import java.security.SecureRandom;
import java.util.*;

final class Auth {
    static final long TOKEN_SECONDS = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> PENDING_OTP = new HashMap<>(), LAST_OTP = new HashMap<>();
    /** access token -> {user id, expiry in epoch ms} */
    private static final Map<String, Object[]> ACCESS = new HashMap<>();
    /** refresh token -> user id (reusable: the app may refresh from two screens at once) */
    private static final Map<String, String> REFRESH = new HashMap<>();

    static void reset() {
        PENDING_OTP.clear();
        LAST_OTP.clear();
        ACCESS.clear();
        REFRESH.clear();
    }

    static String lastOtp(String phone) {
        return LAST_OTP.get(phone);
    }

    static void expireAll() {
        for (Object[] a : ACCESS.values()) a[1] = 0L;
    }

    /** The user of a live access token, or null. */
    static String user(String token) {
        Object[] a = token == null ? null : ACCESS.get(token);
        return a != null && (Long) a[1] > System.currentTimeMillis() ? (String) a[0] : null;
    }

    /**
     * Who calls: the user id of a live bearer token; "" for an anonymous call (no Authorization, or the apikey
     * itself as bearer); null when the bearer is unknown or expired (the caller answers 401).
     */
    static String caller(Req r) {
        String auth = r.header("Authorization");
        if (auth == null) return "";
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        if (token.equals(r.header("apikey"))) return "";
        return user(token);
    }

    /** The rest/v1 rules: an apikey is needed, and a bearer, when sent, must be live. Null when the call may go on. */
    static Res gate(Req r) {
        if (r.header("apikey") == null || r.header("apikey").isEmpty()) return Server.error(401, "No API key found in request");
        return caller(r) == null ? unauthorized() : null;
    }

    static Res unauthorized() {
        return Server.json(401, Map.of("code", "PGRST301", "message", "JWT expired or unknown"));
    }

    // ---- auth/v1 ----

    @SuppressWarnings("unchecked")
    static Res handle(Req r, String sub) {
        if (!sub.equals("token") || !r.method.equals("POST")) return Server.error(404, "no auth route " + sub);
        if (r.header("apikey") == null || r.header("apikey").isEmpty()) return Server.error(401, "No API key found in request");
        Map<String, Object> body = r.json() instanceof Map ? (Map<String, Object>) r.json() : Map.of();
        String grant = String.valueOf(r.param("grant_type"));
        if (grant.equals("password")) {
            Map<String, Object> account = Tables.first("auth_users", "phone", phone(body.get("phone")));
            if (account == null || !String.valueOf(account.get("password")).equals(String.valueOf(body.get("password"))))
                return grantError("Invalid login credentials");
            return Server.json(200, issue((String) account.get("id")));
        }
        if (grant.equals("refresh_token")) {
            String uid = REFRESH.get(String.valueOf(body.get("refresh_token")));
            return uid == null ? grantError("Invalid Refresh Token") : Server.json(200, issue(uid));
        }
        return grantError("unsupported grant_type " + grant);
    }

    private static Res grantError(String description) {
        return Server.json(400, Map.of("error", "invalid_grant", "error_description", description));
    }

    private static Map<String, Object> issue(String uid) {
        String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
        long expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        ACCESS.put(access, new Object[]{uid, expiresAt});
        REFRESH.put(refresh, uid);
        return Map.of("access_token", access, "token_type", "bearer", "expires_in", TOKEN_SECONDS, "expires_at", expiresAt / 1000,
                "refresh_token", refresh, "user", Map.of("id", uid, "phone", Tables.first("auth_users", "id", uid).get("phone"), "role", "authenticated"));
    }

    private static String phone(Object p) {
        String s = p == null ? "" : Tables.text(p).trim();
        return s.startsWith("+") ? s.substring(1) : s;
    }

    // ---- the phone-OTP service: <auth_end_point_v2>/otp/phone and /otp/validate ----

    @SuppressWarnings("unchecked")
    static Res handleOtp(Req r, String sub) {
        if (!r.method.equals("POST")) return Server.error(405, r.method + " not allowed");
        Map<String, Object> body = r.json() instanceof Map ? (Map<String, Object>) r.json() : Map.of();
        String phone = phone(body.get("phone"));
        if (sub.equals("otp/phone")) {
            if (phone.isEmpty()) return Server.error(400, "phone is required");
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            PENDING_OTP.put(phone, code);
            LAST_OTP.put(phone, code);
            Server.log("OTP for " + phone + ": " + code + ("1".equals(r.param("is_retry")) ? " (resent)" : ""));
            return Server.json(200, Map.of());
        }
        if (sub.equals("otp/validate")) {
            Map<String, Object> setting = Tables.first("app_settings", "type", "token_for_auth_v2");
            Object expected = setting == null ? null : ((Map<String, Object>) setting.get("settings_data")).get("value");
            if (expected == null || !("Bearer " + expected).equals(r.header("Authorization")))
                return Server.error(401, "the OTP service wants Authorization: Bearer <token_for_auth_v2>");
            String code = PENDING_OTP.get(phone);
            if (code == null || !code.equals(Tables.text(body.get("otp")))) return Server.error(400, "invalid otp");
            PENDING_OTP.remove(phone);
            boolean isNew = Tables.first("auth_users", "phone", phone) == null;
            if (isNew) {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("id", UUID.randomUUID().toString());
                account.put("phone", phone);
                account.put("password", phone);
                Tables.insert("auth_users", account);
            }
            return Server.json(200, Map.of("is_new", isNew ? 1 : 0));
        }
        return Server.error(404, "no OTP route " + sub);
    }
}
