/* Stand-in for the app's backend (stand-in server): messageService (badge counts, notices, assistant messages). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices (table "notices": kind "dynamic" for comments, replies and likes on the user's dynamics,
 * kind "fans" for new followers) are made by socialOperationService when other users act. Messages
 * (table "messages": kind "recommend", "activity", "assistant") come from the seed; recommend and
 * activity ones are fetched since the refresh time the app sends (the envelope time of its last
 * fetch, in milliseconds).
 */
public class MessageService extends Service {
    public MessageService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getNoticeNum":
                return noticeNum(r);
            case "getMessageMenu":
                return menu(r);
            case "getRecommendMessage":
                return since(r, "recommend");
            case "getActivityMessage":
                return since(r, "activity");
            case "getAssistantMessage":
                return assistant(r);
            case "getDynamicNotice":
                return notices(r, "dynamic");
            case "getFollowNotice":
                return notices(r, "fans");
            case "deleteNotice":
                return deleteNotice(r);
            case "deleteMessage":
                return deleteAll(r);
            case "setMessageShield":
                return shield(r);
            case "setTopicMessage":
                r.needUser().put("topicmessagetime", Store.now());
                return Reply.ok(new JSONObject());
            default:
                throw unknown(method);
        }
    }

    private List<JSONObject> messages(String kind, long sinceMs) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : store.where("messages", "kind", kind)) {
            if (Store.millis(m.getString("pushtime")) > sinceMs) out.add(m);
        }
        Views.newestFirst(out, "pushtime");
        return out;
    }

    static long ms(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private List<JSONObject> userNotices(String uid, String kind, boolean unreadOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : store.where("notices", "uid", uid)) {
            if (kind.equals(n.getString("kind")) && (!unreadOnly || n.getIntValue("isread") == 0)) out.add(n);
        }
        Views.newestFirst(out, "time");
        return out;
    }

    private List<JSONObject> assistantOf(String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : store.where("messages", "kind", "assistant")) {
            if (uid.equals(m.getString("uid")) || m.getString("uid") == null || m.getString("uid").isEmpty()) {
                if (!m.containsKey("deletedby") || !m.getJSONArray("deletedby").contains(uid)) out.add(m);
            }
        }
        Views.newestFirst(out, "recordtime");
        return out;
    }

    /** MessagePoint: unread notices and messages newer than the two refresh dates. */
    private String noticeNum(Req r) {
        JSONObject u = r.user();
        JSONObject o = new JSONObject(true);
        o.put("messageloannum", messages("recommend", ms(r.str("refreshDate"))).size());
        o.put("messageactionnum", messages("activity", ms(r.str("actionRefreshDate"))).size());
        o.put("messagesystemnum", 0);
        if (u != null) {
            String uid = u.getString("uid");
            o.put("messagedynamicnum", userNotices(uid, "dynamic", true).size());
            o.put("messagefansnum", userNotices(uid, "fans", true).size());
            int help = 0;
            for (JSONObject m : assistantOf(uid)) if (!readBy(m, uid)) help++;
            o.put("messagehelpnum", help);
        } else {
            o.put("messagedynamicnum", 0);
            o.put("messagefansnum", 0);
            o.put("messagehelpnum", 0);
        }
        return Reply.ok(o);
    }

    private static boolean readBy(JSONObject m, String uid) {
        JSONArray a = m.getJSONArray("readby");
        return a != null && a.contains(uid);
    }

    /** The three rows of the message tab (Msg): 1 assistant, 2 activities, 3 recommendations. */
    private String menu(Req r) {
        JSONObject u = r.user();
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> help = u == null ? new ArrayList<>() : assistantOf(u.getString("uid"));
        items.add(msg("1", help.isEmpty() ? "暂无消息" : strip(help.get(0).getString("messagecontent")),
                help.isEmpty() ? "" : help.get(0).getString("recordtime")));
        List<JSONObject> act = messages("activity", 0);
        items.add(msg("2", act.isEmpty() ? "暂无活动" : act.get(0).getString("pushtitle"), act.isEmpty() ? "" : act.get(0).getString("pushtime")));
        List<JSONObject> rec = messages("recommend", 0);
        items.add(msg("3", rec.isEmpty() ? "暂无推荐" : rec.get(0).getString("pushcontent"), rec.isEmpty() ? "" : rec.get(0).getString("pushtime")));
        return Reply.ok(Reply.page(items, "", items.size()));
    }

    private static String strip(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    private static JSONObject msg(String type, String content, String time) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("content", content);
        m.put("recordtime", time);
        return m;
    }

    /** MessageSystem rows of a kind pushed after refreshDate, for the app's local table. */
    private String since(Req r, String kind) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject m : messages(kind, ms(r.str("refreshDate")))) {
            // The app's local table files recommendations under messagetype "1", activities under "2".
            JSONObject o = system(m, null);
            o.put("messagetype", kind.equals("recommend") ? "1" : "2");
            items.add(o);
        }
        return Reply.ok(Reply.page(items, r.pageToken(), Math.max(Reply.PAGE_SIZE, items.size())));
    }

    private JSONObject system(JSONObject m, String uid) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"messageid", "pushtitle", "pushcontent", "interfacelink", "pushtime", "messageimg", "messagetype",
                "platformid", "recordtime", "messagecontent", "content", "messageflag", "messageurl", "buttonname"}) {
            o.put(k, m.getString(k) == null ? "" : m.getString(k));
        }
        o.put("getuiid", m.getString("messageid"));
        o.put("operation", m.getIntValue("operation") == 0 ? 1 : m.getIntValue("operation"));
        o.put("isReader", uid != null && readBy(m, uid) ? "1" : "0");
        if (o.getString("messageflag").isEmpty()) o.put("messageflag", "0");
        JSONObject p = m.getString("platformid") == null ? null : store.find("platforms", "platformid", m.getString("platformid"));
        if (p != null) {
            o.put("platformname", p.getString("platformname"));
            o.put("platformlogo", p.getString("platformlogo"));
            o.put("applyurl", p.getString("applyurl"));
            o.put("timebegin", p.getString("timebegin"));
            o.put("timeend", p.getString("timeend"));
        }
        if ("10".equals(m.getString("messagetype")) && m.getString("useruid") != null) {
            JSONObject friend = store.userByUid(m.getString("useruid"));
            if (friend != null) o.put("buttonname", views.user(friend, null).toJSONString());
        }
        return o;
    }

    /** The user's assistant messages, paged; reading them marks them read. */
    private String assistant(Req r) {
        JSONObject u = r.needUser();
        String uid = u.getString("uid");
        List<JSONObject> items = new ArrayList<>();
        List<JSONObject> all = assistantOf(uid);
        for (JSONObject m : all) items.add(system(m, uid));
        JSONObject page = Reply.page(items, r.pageToken());
        for (JSONObject m : all) {
            JSONArray a = m.getJSONArray("readby");
            if (a == null) m.put("readby", a = new JSONArray());
            if (!a.contains(uid)) a.add(uid);
        }
        return Reply.ok(page);
    }

    /** Dynamic or fan notices: isread "1" asks for the unread ones (then marked read), "" for all. */
    private String notices(Req r, String kind) {
        JSONObject u = r.needUser();
        boolean unread = "1".equals(r.str("isread"));
        List<JSONObject> rows = userNotices(u.getString("uid"), kind, unread);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject n : rows) items.add(kind.equals("fans") ? fan(n, u) : dynamicNotice(n, u));
        JSONObject page = unread ? Reply.page(items, "", Math.max(1, items.size())) : Reply.page(items, r.pageToken());
        for (JSONObject n : rows) n.put("isread", 1);
        return Reply.ok(page);
    }

    /** MessageDynamic: who commented, replied or liked, on which dynamic. */
    private JSONObject dynamicNotice(JSONObject n, JSONObject me) {
        JSONObject from = store.userByUid(n.getString("fromuid"));
        JSONObject o = from == null ? new JSONObject(true) : views.user(from, me);
        o.put("getuiid", n.getString("getuiid"));
        o.put("content", n.getString("content"));
        o.put("replycontent", n.getString("replycontent"));
        o.put("dynamicid", n.getString("dynamicid"));
        o.put("commenttype", n.getIntValue("commenttype"));
        o.put("replytime", n.getString("time"));
        o.put("replyid", n.getString("replyid"));
        // The app reads isdelete "0" as gone; a commenttype 4 notice names a topic, not a dynamic.
        boolean gone;
        if (n.getIntValue("commenttype") == 4) {
            JSONObject t = store.find("topics", "topicid", n.getString("dynamicid"));
            gone = t == null || "3".equals(t.getString("topicstate"));
        } else {
            JSONObject d = store.find("dynamics", "dynamicid", n.getString("dynamicid"));
            gone = d == null || d.getIntValue("deletetype") != 0;
        }
        o.put("isdelete", gone ? "0" : "1");
        o.put("shieldtype", store.find2("shields", "uid", me.getString("uid"), "dynamicid", n.getString("dynamicid")) != null ? "1" : "0");
        o.put("parentlaijienum", me.getString("account"));
        o.put("parentnickname", me.getString("nickname"));
        JSONObject c = n.getString("replyid") == null ? null : store.find("comments", "replyid", n.getString("replyid"));
        JSONArray replies = new JSONArray();
        if (c != null) {
            for (JSONObject x : store.where("comments", "parentid", c.getString("replyid"))) {
                if (x.getIntValue("deleted") == 0) replies.add(views.comment(x, me));
            }
        }
        o.put("comments", replies);
        return o;
    }

    /** MessageFans: a new follower; isfollow 1 when the user follows back. */
    private JSONObject fan(JSONObject n, JSONObject me) {
        JSONObject from = store.userByUid(n.getString("fromuid"));
        JSONObject o = from == null ? new JSONObject(true) : views.user(from, me);
        o.put("getuiid", n.getString("getuiid"));
        o.put("relatedtime", n.getString("time"));
        return o;
    }

    private String deleteNotice(Req r) {
        JSONObject u = r.needUser();
        String id = r.str("getuiid");
        String uid = u.getString("uid");
        JSONObject n = store.find2("notices", "getuiid", id, "uid", uid);
        if (n != null) {
            store.table("notices").remove(n);
            return Reply.ok(new JSONObject(), "删除成功");
        }
        JSONObject m = store.find("messages", "messageid", id);
        if (m != null && "assistant".equals(m.getString("kind"))) {
            JSONArray a = m.getJSONArray("deletedby");
            if (a == null) m.put("deletedby", a = new JSONArray());
            if (!a.contains(uid)) a.add(uid);
            return Reply.ok(new JSONObject(), "删除成功");
        }
        throw Reply.fail("消息不存在");
    }

    /** Clears all messages of a type: 1 dynamic notices, 2 fan notices, 3 assistant messages. */
    private String deleteAll(Req r) {
        JSONObject u = r.needUser();
        String uid = u.getString("uid");
        String type = r.str("messagetype");
        if (type.equals("3")) {
            for (JSONObject m : assistantOf(uid)) {
                JSONArray a = m.getJSONArray("deletedby");
                if (a == null) m.put("deletedby", a = new JSONArray());
                a.add(uid);
            }
        } else {
            String kind = type.equals("2") ? "fans" : "dynamic";
            store.table("notices").removeIf(n -> uid.equals(n.getString("uid")) && kind.equals(n.getString("kind")));
        }
        return Reply.ok(new JSONObject(), "已清空");
    }

    /** shieldtype "1" stops notices from the dynamic, anything else lets them through again. */
    private String shield(Req r) {
        JSONObject u = r.needUser();
        String id = r.str("dynamicid");
        JSONObject s = store.find2("shields", "uid", u.getString("uid"), "dynamicid", id);
        if ("1".equals(r.str("shieldtype"))) {
            if (s == null) {
                s = new JSONObject(true);
                s.put("uid", u.getString("uid"));
                s.put("dynamicid", id);
                store.add("shields", s);
            }
        } else if (s != null) {
            store.table("shields").remove(s);
        }
        return Reply.ok(new JSONObject());
    }
}
