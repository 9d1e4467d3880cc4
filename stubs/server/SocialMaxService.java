/* Stand-in for the app's backend (stand-in server): socialMaxService (the tweet feeds). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getDynamicSquare state: 1 newest, 2 followed users (login), 3 hot (most likes within the last
 * "hour" hours), 4 city (citycode), 5 articles (rows of dynamictypes 4 carrying the article).
 */
public class SocialMaxService extends Service {
    public SocialMaxService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getDynamicSquare":
                return square(r);
            case "getDynamicSquareGenre":
                return genre(r);
            case "getNetFriendDynamic":
                return friendDynamics(r);
            default:
                throw unknown(method);
        }
    }

    /** Live dynamics of the square: passed review, not deleted, topics only when open. */
    List<JSONObject> live(JSONObject viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.table("dynamics")) {
            if (d.getIntValue("deletetype") != 0 || !"1".equals(d.getString("state")) || "0".equals(d.getString("isshow"))) continue;
            if (d.getIntValue("dynamictypes") == 1) {
                JSONObject t = store.find("topics", "topicid", d.getString("topicid"));
                if (t == null || !"1".equals(t.getString("topicstate"))) continue;
            }
            out.add(d);
        }
        Views.newestFirst(out, "releasetime");
        return out;
    }

    private String square(Req r) {
        JSONObject viewer = r.user();
        int state = r.num("state", 1);
        List<JSONObject> rows = new ArrayList<>();
        if (state == 5) {
            List<JSONObject> infos = new ArrayList<>(store.table("information"));
            Views.newestFirst(infos, "releasetime");
            for (JSONObject i : infos) rows.add(articleRow(i, viewer));
            return Reply.ok(Reply.page(rows, r.pageToken()));
        }
        if (state == 2 && viewer == null) throw new Reply.Fail(Reply.LOGIN, "请先登录");
        List<JSONObject> live = live(viewer);
        if (state == 3) {
            long hours = Math.max(1, r.num("hour", 24));
            long since = System.currentTimeMillis() - hours * 3600000L;
            live.removeIf(d -> Store.millis(d.getString("releasetime")) < since);
            live.sort((a, b) -> store.count("likes", "dynamicid", b.getString("dynamicid")) - store.count("likes", "dynamicid", a.getString("dynamicid")));
        } else if (state == 2) {
            String me = viewer.getString("uid");
            live.removeIf(d -> !views.follows(me, d.getString("uid")));
        } else if (state == 1) {
            live.removeIf(d -> "1".equals(d.getString("istop"))); // the app puts the top rows in itself
        } else if (state == 4) {
            String city = r.str("citycode");
            live.removeIf(d -> city.isEmpty() || !(city.equals(d.getString("citycode")) || city.equals(d.getString("city"))));
        }
        for (JSONObject d : live) rows.add(views.dynamic(d, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** A Tweet row (dynamictypes 4) for an article in the article feed. */
    JSONObject articleRow(JSONObject i, JSONObject viewer) {
        JSONObject a = views.article(i, viewer);
        JSONObject o = new JSONObject(true);
        o.put("dynamicid", i.getString("informationid"));
        o.put("informationid", i.getString("informationid"));
        o.put("dynamictypes", 4);
        o.put("dynamictype", 0);
        for (String k : new String[]{"laijienum", "nickname", "headimg", "usermark", "authenticationtype", "authentication", "releasetime",
                "content", "likenum", "commentnum", "shareurl"}) {
            o.put(k, a.get(k));
        }
        o.put("isfollow", "1".equals(a.getString("isfollow")) ? 1 : 0);
        o.put("islike", "1".equals(a.getString("islike")) ? 1 : 0);
        o.put("iscollect", "1".equals(a.getString("iscollect")) ? 1 : 0);
        o.put("state", "1");
        o.put("dynamicgenre", "0");
        o.put("istopic", "0");
        o.put("isparticipatetopic", "0");
        o.put("information", a);
        return o;
    }

    /** The top dynamics (istop "1") shown above the newest feed. */
    private String genre(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : live(viewer)) if ("1".equals(d.getString("istop"))) rows.add(views.dynamic(d, viewer));
        return Reply.ok(Reply.page(rows, "", Math.max(Reply.PAGE_SIZE, rows.size())));
    }

    /** A user's dynamics; containTopic "0" leaves out the topics they started. */
    private String friendDynamics(Req r) {
        JSONObject viewer = r.user();
        JSONObject owner = store.userByAccount(r.str("netlaijienum"));
        if (owner == null) throw new Reply.Fail(Reply.NO_DATA, "该用户不存在");
        boolean topics = !"0".equals(r.str("containTopic"));
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> mine = store.where("dynamics", "uid", owner.getString("uid"));
        Views.newestFirst(mine, "releasetime");
        for (JSONObject d : mine) {
            if (!views.visible(d, viewer)) continue;
            if (!topics && d.getIntValue("dynamictypes") == 1) continue;
            rows.add(views.dynamic(d, viewer));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }
}
