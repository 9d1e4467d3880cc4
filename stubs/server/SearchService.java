/* Stand-in for the app's backend (stand-in server): searchService (hot tags and topics, keyword searches). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches match the keyword (case-insensitive) in platform names and features, user nicknames
 * and laijie numbers, article titles and content, topic titles and dynamic content.
 */
public class SearchService extends Service {
    public SearchService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getLabelHot":
                return tags("square");
            case "getLabelPlatformHot":
                return tags("loan");
            case "getTopicHot":
                return hotTopics(r);
            case "getSquareData":
                return square(r);
            case "getPlatformSearch":
                return Reply.ok(Reply.page(platforms(r, r.str("searchkey")), ""));
            case "getPlatformSearchList":
                return Reply.ok(Reply.page(platforms(r, r.str("searchkey")), r.pageToken()));
            case "getTopicList":
                return Reply.ok(Reply.page(topics(r, r.str("searchname")), r.pageToken()));
            case "getMyParticipate":
                return joinedTopics(r);
            case "getDynamicList":
                return Reply.ok(Reply.page(dynamics(r, r.str("searchname")), r.pageToken()));
            case "getInformationList":
                return Reply.ok(Reply.page(articles(r, r.str("searchname")), r.pageToken()));
            case "getUserList":
                return Reply.ok(Reply.page(users(r, r.str("searchname")), r.pageToken()));
            case "getAllSearch":
                return all(r);
            default:
                throw unknown(method);
        }
    }

    static boolean has(String text, String key) {
        return text != null && !key.isEmpty() && text.toLowerCase().contains(key.toLowerCase());
    }

    private String tags(String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : store.where("hottags", "kind", kind)) {
            JSONObject o = new JSONObject(true);
            o.put("hotid", t.getString("hotid"));
            o.put("hotlable", t.getString("hotlable"));
            rows.add(o);
        }
        return Reply.ok(Reply.page(rows, "", Math.max(1, rows.size())));
    }

    /** Open topics ordered by their number of viewpoints. */
    private String hotTopics(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> ts = new ArrayList<>();
        for (JSONObject t : store.table("topics")) if ("1".equals(t.getString("topicstate"))) ts.add(t);
        ts.sort((a, b) -> views.viewpoints(b.getString("topicid"), null).size() - views.viewpoints(a.getString("topicid"), null).size());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : ts) if (rows.size() < 6) rows.add(views.topic(t, viewer));
        return Reply.ok(Reply.page(rows, "", 6));
    }

    List<JSONObject> platforms(Req r, String key) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : views.onlinePlatforms()) {
            if (has(p.getString("platformname"), key) || has(p.getString("feature"), key) || has(p.getString("description"), key)) {
                rows.add(views.platform(p, viewer));
            }
        }
        return rows;
    }

    /** Open topics matching the keyword; an empty keyword (the topic list page) lists them all. */
    List<JSONObject> topics(Req r, String key) {
        JSONObject viewer = r.user();
        List<JSONObject> ts = new ArrayList<>();
        for (JSONObject t : store.table("topics")) {
            if (!"1".equals(t.getString("topicstate"))) continue;
            if (key.isEmpty() || has(t.getString("topictitle"), key) || has(t.getString("content"), key)) ts.add(t);
        }
        Views.newestFirst(ts, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : ts) rows.add(views.topic(t, viewer));
        return rows;
    }

    List<JSONObject> dynamics(Req r, String key) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : new SocialMaxService(store, views).live(viewer)) {
            if (d.getIntValue("dynamictypes") != 1 && has(d.getString("content"), key)) rows.add(views.dynamic(d, viewer));
        }
        return rows;
    }

    List<JSONObject> articles(Req r, String key) {
        JSONObject viewer = r.user();
        List<JSONObject> is = new ArrayList<>();
        for (JSONObject i : store.table("information")) {
            if (has(i.getString("informationtitle"), key) || has(i.getString("content"), key)) is.add(i);
        }
        Views.newestFirst(is, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : is) rows.add(views.article(i, viewer));
        return rows;
    }

    List<JSONObject> users(Req r, String key) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : store.table("users")) {
            if (has(u.getString("nickname"), key) || has(u.getString("account"), key)) rows.add(views.user(u, viewer));
        }
        return rows;
    }

    /** The topics the user took part in (header of the topic list); none when logged out. */
    private String joinedTopics(Req r) {
        JSONObject u = r.user();
        if (u == null) return Reply.ok(Reply.page(new ArrayList<JSONObject>(), r.pageToken()));
        List<String> seen = new ArrayList<>();
        List<JSONObject> ds = new ArrayList<>(store.where("dynamics", "uid", u.getString("uid")));
        Views.newestFirst(ds, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : ds) {
            if (d.getIntValue("dynamictypes") != 2 || d.getIntValue("deletetype") != 0 || seen.contains(d.getString("topicid"))) continue;
            JSONObject t = store.find("topics", "topicid", d.getString("topicid"));
            if (t == null || !"1".equals(t.getString("topicstate"))) continue;
            seen.add(t.getString("topicid"));
            rows.add(views.topic(t, u));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** SearchTopicDynamic: the first matching topics and dynamics. */
    private String square(Req r) {
        String key = r.str("searchname");
        List<JSONObject> ts = topics(r, key);
        List<JSONObject> ds = dynamics(r, key);
        JSONObject o = new JSONObject(true);
        o.put("topicList", Views.list(ts.subList(0, Math.min(Reply.PAGE_SIZE, ts.size()))));
        o.put("dynamicList", Views.list(ds.subList(0, Math.min(Reply.PAGE_SIZE, ds.size()))));
        return Reply.ok(o);
    }

    /** SearchHomeAllHead: up to four platforms, users and articles (the screen shows three and "more"). */
    private String all(Req r) {
        String key = r.str("searchname");
        List<JSONObject> ps = platforms(r, key), us = users(r, key), is = articles(r, key);
        JSONObject o = new JSONObject(true);
        o.put("platformlist", Views.list(ps.subList(0, Math.min(4, ps.size()))));
        o.put("userlist", Views.list(us.subList(0, Math.min(4, us.size()))));
        o.put("informationlist", Views.list(is.subList(0, Math.min(4, is.size()))));
        return Reply.ok(o);
    }
}
