/* Stand-in for the app's backend (stand-in server): the in-memory store, seeded from seed.json. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of JSON rows (users, platforms, dynamics, comments, ...) loaded from seed.json, with the
 * sessions and SMS codes. "{base}" in the seed is replaced with the server's base URL. Callers
 * synchronize on the store while they read or change it.
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> smsSent = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    public final JSONObject config;
    public final Rsa rsa;
    public final String baseUrl;

    public Store(String seedJson, String baseUrl) {
        this.baseUrl = baseUrl;
        JSONObject seed = JSON.parseObject(seedJson.replace("{base}", baseUrl), Feature.OrderedField);
        JSONObject cfg = null;
        for (String name : seed.keySet()) {
            Object v = seed.get(name);
            if (v instanceof List) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : (List<?>) v) rows.add(relativeTimes((JSONObject) o));
                tables.put(name, rows);
            } else if (v instanceof JSONObject) {
                cfg = (JSONObject) v;
            }
        }
        config = cfg == null ? new JSONObject() : cfg;
        rsa = new Rsa(config.getString("rsaPrivateKey"));
    }

    /** Reads seed.json from the class path (server/seed.json), else from stubs/server/seed.json. */
    public static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(Req.readAll(in), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        String[] paths = {System.getProperty("standin.seed", ""), "stubs/server/seed.json", "../stubs/server/seed.json"};
        for (String p : paths) {
            File f = new File(p);
            if (!p.isEmpty() && f.isFile()) {
                try {
                    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                } catch (Exception ignored) {
                }
            }
        }
        throw new IllegalStateException("seed.json not found (class path server/seed.json or stubs/server/seed.json)");
    }

    /** The rows of a table; an unknown table is created empty. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    public JSONObject find(String table, String key, Object value) {
        if (value == null) return null;
        String v = String.valueOf(value);
        for (JSONObject o : table(table)) {
            if (v.equals(o.getString(key))) return o;
        }
        return null;
    }

    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        String v = String.valueOf(value);
        for (JSONObject o : table(table)) {
            if (v.equals(o.getString(key))) out.add(o);
        }
        return out;
    }

    /** First row whose two keys hold the two values. */
    public JSONObject find2(String table, String k1, Object v1, String k2, Object v2) {
        for (JSONObject o : table(table)) {
            if (String.valueOf(v1).equals(o.getString(k1)) && String.valueOf(v2).equals(o.getString(k2))) return o;
        }
        return null;
    }

    public int count(String table, String key, Object value) {
        return where(table, key, value).size();
    }

    public JSONObject add(String table, JSONObject row) {
        table(table).add(row);
        return row;
    }

    /** The next numeric id of a table: one above the largest one there, at least start. */
    public String nextId(String table, String key, long start) {
        long max = start - 1;
        for (JSONObject o : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(o.getString(key)));
            } catch (Exception ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- users and sessions

    public JSONObject userByUid(String uid) {
        return find("users", "uid", uid);
    }

    public JSONObject userByAccount(String account) {
        return find("users", "account", account);
    }

    public JSONObject userByPhone(String phone) {
        return find("users", "phone", phone);
    }

    /** Starts a session for the user and returns its new random token. */
    public synchronized String newSession(String uid) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        sessions.put(token, uid);
        return token;
    }

    /** Ends every session of the user (a password change). */
    public synchronized void dropSessions(String uid) {
        sessions.values().removeIf(uid::equals);
    }

    public synchronized JSONObject sessionUser(String uid, String token) {
        if (token == null || token.isEmpty()) return null;
        String owner = sessions.get(token);
        if (owner == null || (uid != null && !uid.isEmpty() && !owner.equals(uid))) return null;
        return userByUid(owner);
    }

    // ---- SMS codes (the server stands in for the SMS gateway and logs each code)

    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsSent.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone, whether or not it has been used. */
    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(phone);
    }

    /** True once when the code matches the last one sent to the phone; the code is then used up. */
    public synchronized boolean useSmsCode(String phone, String code) {
        String c = smsCodes.get(phone);
        if (c == null || !c.equals(code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- time

    /** Seed times written as "-90m", "-5h" or "-3d" become that long before now. */
    private static JSONObject relativeTimes(JSONObject row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String && ((String) v).matches("-\\d+[mhd]")) {
                String s = (String) v;
                long n = Long.parseLong(s.substring(1, s.length() - 1));
                char unit = s.charAt(s.length() - 1);
                long ms = n * (unit == 'm' ? 60000L : unit == 'h' ? 3600000L : 86400000L);
                e.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ms)));
            }
        }
        return row;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when unreadable. */
    public static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
