/* Stand-in for the app's backend (stand-in server): the answer envelope and the page shape the app parses. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

/**
 * Every answer is {"code":..,"message":..,"result":..,"time":..}: code 1 ok, 0 failure with a
 * message, 513 log in again, 1028 no data. Pages are {"items","nextPageToken","pageSize","infoSize"}.
 */
public final class Reply {
    public static final int OK = 1;
    public static final int FAIL = 0;
    public static final int LOGIN = 513;
    public static final int NO_DATA = 1028;
    public static final int PAGE_SIZE = 10;

    private Reply() {
    }

    /** A failure answer thrown from a handler; result may carry data the caller reads. */
    public static class Fail extends RuntimeException {
        public final int code;
        public final Object result;

        public Fail(int code, String message) {
            this(code, message, null);
        }

        public Fail(int code, String message, Object result) {
            super(message);
            this.code = code;
            this.result = result;
        }
    }

    public static String envelope(int code, String message, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message == null ? "" : message);
        o.put("result", result == null ? "" : result);
        o.put("time", System.currentTimeMillis());
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String ok(Object result) {
        return envelope(OK, "成功", result);
    }

    public static String ok(Object result, String message) {
        return envelope(OK, message, result);
    }

    public static Fail fail(String message) {
        return new Fail(FAIL, message);
    }

    /** One page of the list: pageToken is the offset of the first row ("" for the first page). */
    public static JSONObject page(List<?> all, String pageToken) {
        return page(all, pageToken, PAGE_SIZE);
    }

    public static JSONObject page(List<?> all, String pageToken, int size) {
        int from = 0;
        try {
            if (pageToken != null && pageToken.trim().length() > 0) from = Integer.parseInt(pageToken.trim());
        } catch (NumberFormatException e) {
            from = 0;
        }
        from = Math.max(0, Math.min(from, all.size()));
        int to = Math.min(all.size(), from + size);
        JSONObject p = new JSONObject(true);
        p.put("items", new JSONArray(new java.util.ArrayList<Object>(all.subList(from, to))));
        p.put("nextPageToken", String.valueOf(to));
        p.put("pageSize", size);
        p.put("infoSize", all.size());
        return p;
    }
}
