/* Stand-in for the app's backend (stand-in server): publicService (app update, share score, appeal). */
package server;

import com.alibaba.fastjson.JSONObject;

public class PublicService extends Service {
    public PublicService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getUpdateMessage":
                return updateMessage(r);
            case "setShareScore":
                return shareScore(r);
            case "saveAppeal":
                return saveAppeal(r);
            default:
                throw unknown(method);
        }
    }

    /** CheckUpApp of the newest version the server holds for the client type. */
    private String updateMessage(Req r) {
        String client = r.str("clienttype");
        JSONObject newest = null;
        for (JSONObject v : store.table("versions")) {
            if (!client.isEmpty() && v.getString("clienttype") != null && !client.equalsIgnoreCase(v.getString("clienttype"))) continue;
            if (newest == null || v.getIntValue("versionCode") > newest.getIntValue("versionCode")) newest = v;
        }
        if (newest == null) throw new Reply.Fail(Reply.NO_DATA, "暂无版本信息");
        JSONObject o = new JSONObject(true);
        o.put("versionCode", newest.getIntValue("versionCode"));
        o.put("versionName", newest.getString("versionName"));
        o.put("downloadUrl", store.baseUrl + "download/laijie_android_" + newest.getString("versionName") + ".apk");
        o.put("updateLog", newest.getString("updateLog"));
        return Reply.ok(o);
    }

    /** Records a share; each one adds to the user's score. */
    private String shareScore(Req r) {
        JSONObject u = r.needUser();
        JSONObject s = new JSONObject(true);
        s.put("uid", u.getString("uid"));
        s.put("sharetype", r.str("sharetype"));
        s.put("time", Store.now());
        store.add("shares", s);
        u.put("score", u.getIntValue("score") + 2);
        return Reply.ok(new JSONObject(), "分享成功");
    }

    /** An appeal of a frozen user; one open appeal at a time. */
    private String saveAppeal(Req r) {
        JSONObject u = r.needUser();
        for (JSONObject a : store.where("appeals", "uid", u.getString("uid"))) {
            if ("0".equals(a.getString("state"))) throw Reply.fail("您的申诉正在处理中，请耐心等待");
        }
        JSONObject a = new JSONObject(true);
        a.put("uid", u.getString("uid"));
        a.put("state", "0");
        a.put("time", Store.now());
        store.add("appeals", a);
        return Reply.ok(new JSONObject(), "您的申诉已提交成功");
    }
}
