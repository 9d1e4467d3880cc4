/* Stand-in for the app's backend (stand-in server): informationService (articles, their comments, dynamic details, a user's articles and platforms). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on an article is a dynamic of dynamictypes 5 carrying the informationid; with isshow
 * "1" it also shows in the square, with "0" only under the article.
 */
public class InformationService extends Service {
    public InformationService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getInformationDetail":
                return detail(r);
            case "getInformationList":
                return list(r);
            case "getInformationNew":
                return newest(r);
            case "getInformationComment":
                return comments(r);
            case "myCollectionInformation":
                return collected(r);
            case "clickLikeInformationSave":
                return like(r);
            case "clickCollectionInformationSave":
                return collect(r);
            case "clickSeenumInformationSave":
                return seen(r);
            case "getDynamicDetail":
                return dynamicDetail(r);
            case "informationCommentSave":
                return commentSave(r);
            case "getNetFriendInformation":
                return friendArticles(r);
            case "getNetFriendPlatform":
                return friendPlatforms(r);
            default:
                throw unknown(method);
        }
    }

    JSONObject infoOrFail(String id) {
        JSONObject i = store.find("information", "informationid", id);
        if (i == null) throw new Reply.Fail(Reply.NO_DATA, "该资讯已不存在");
        return i;
    }

    private List<JSONObject> articles(String platformid) {
        List<JSONObject> rows = platformid == null || platformid.isEmpty()
                ? new ArrayList<>(store.table("information")) : store.where("information", "platformid", platformid);
        Views.newestFirst(rows, "releasetime");
        return rows;
    }

    private String detail(Req r) {
        return Reply.ok(views.article(infoOrFail(r.str("informationid")), r.user()));
    }

    private String list(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : articles(r.str("platformid"))) rows.add(views.article(i, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** The platform's newest articles (first page): the app shows three, and a "view all" footer when there are more. */
    private String newest(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : articles(r.str("platformid"))) rows.add(views.article(i, viewer));
        return Reply.ok(Reply.page(rows, ""));
    }

    /** The article's comments as Tweet rows, newest first. */
    private String comments(Req r) {
        JSONObject viewer = r.user();
        JSONObject i = infoOrFail(r.str("informationid"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : views.articleComments(i.getString("informationid"), viewer)) rows.add(views.dynamic(d, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    private String collected(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> cs = new ArrayList<>();
        for (JSONObject c : store.where("collections", "uid", u.getString("uid"))) if ("information".equals(c.getString("kind"))) cs.add(c);
        Views.newestFirst(cs, "time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : cs) {
            JSONObject i = store.find("information", "informationid", c.getString("id"));
            if (i != null) rows.add(views.article(i, u));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** likecode 1 likes, 0 takes the like back. */
    private String like(Req r) {
        JSONObject u = r.needUser();
        JSONObject i = infoOrFail(r.str("informationid"));
        String id = i.getString("informationid");
        JSONObject l = store.find2("infolikes", "uid", u.getString("uid"), "informationid", id);
        boolean on = !"0".equals(r.str("likecode"));
        if (on && l == null) {
            l = new JSONObject(true);
            l.put("uid", u.getString("uid"));
            l.put("informationid", id);
            l.put("time", Store.now());
            store.add("infolikes", l);
        } else if (!on && l != null) {
            store.table("infolikes").remove(l);
        }
        JSONObject o = new JSONObject(true);
        o.put("likenum", store.count("infolikes", "informationid", id));
        o.put("islike", on ? "1" : "0");
        return Reply.ok(o);
    }

    private String collect(Req r) {
        JSONObject u = r.needUser();
        JSONObject i = infoOrFail(r.str("informationid"));
        boolean on = !"0".equals(r.str("collectioncode"));
        return Reply.ok(views.toggleCollection(u, "information", i.getString("informationid"), on), on ? "收藏成功" : "已取消收藏");
    }

    /** One more view of the article. */
    private String seen(Req r) {
        JSONObject i = infoOrFail(r.str("informationid"));
        i.put("seenum", i.getIntValue("seenum") + 1);
        JSONObject o = new JSONObject(true);
        o.put("seenum", String.valueOf(i.getIntValue("seenum")));
        return Reply.ok(o);
    }

    /**
     * The dynamic with its state ("0" under review, "1" live, "2" failed review). A deleted one
     * answers 1028 with the dynamic (deletetype 1 by its author, 2 by the platform) as result,
     * which the app reads through ApiException.getDisplayMessage().
     */
    private String dynamicDetail(Req r) {
        JSONObject viewer = r.user();
        JSONObject d = store.find("dynamics", "dynamicid", r.str("dynamicid"));
        if (d == null) {
            JSONObject gone = new JSONObject(true);
            gone.put("dynamicid", r.str("dynamicid"));
            gone.put("deletetype", 1);
            gone.put("content", "");
            throw new Reply.Fail(Reply.NO_DATA, "该动态已被删除", gone);
        }
        JSONObject o = views.dynamic(d, viewer);
        if (d.getIntValue("deletetype") != 0) throw new Reply.Fail(Reply.NO_DATA, "该动态已被删除", o);
        return Reply.ok(o);
    }

    /** A comment on an article; answers TweetPubResult. */
    private String commentSave(Req r) {
        JSONObject u = r.needUser();
        JSONObject i = infoOrFail(r.str("informationid"));
        String content = r.str("content");
        if (content.isEmpty()) throw Reply.fail("评论内容不能为空");
        if (content.length() > 500) throw Reply.fail("评论内容不能超过500字");
        JSONObject d = new JSONObject(true);
        d.put("dynamicid", store.nextId("dynamics", "dynamicid", 30001));
        d.put("uid", u.getString("uid"));
        d.put("dynamictypes", 5);
        d.put("informationid", i.getString("informationid"));
        d.put("isshow", "0".equals(r.str("isshow")) ? "0" : "1");
        d.put("content", content);
        d.put("imgurllist", new JSONArray());
        d.put("releasetime", Store.now());
        d.put("state", "1");
        d.put("deletetype", 0);
        store.add("dynamics", d);
        JSONObject o = new JSONObject(true);
        o.put("dynamicid", d.getString("dynamicid"));
        o.put("state", "1");
        o.put("shareurl", store.baseUrl + "page/share/dynamic?dynamicid=" + d.getString("dynamicid"));
        o.put("messageurl", "");
        return Reply.ok(o, "评论成功");
    }

    private String friendArticles(Req r) {
        JSONObject viewer = r.user();
        JSONObject owner = store.userByAccount(r.str("netlaijienum"));
        if (owner == null) throw new Reply.Fail(Reply.NO_DATA, "该用户不存在");
        List<JSONObject> is = store.where("information", "uid", owner.getString("uid"));
        Views.newestFirst(is, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : is) rows.add(views.article(i, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** The platforms a certified user runs, each with its newest articles. */
    private String friendPlatforms(Req r) {
        JSONObject viewer = r.user();
        JSONObject owner = store.userByAccount(r.str("netlaijienum"));
        if (owner == null) throw new Reply.Fail(Reply.NO_DATA, "该用户不存在");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray ids = owner.getJSONArray("platformids");
        if (ids != null) {
            for (Object id : ids) {
                JSONObject p = store.find("platforms", "platformid", id);
                if (p == null) continue;
                JSONObject o = views.platform(p, viewer);
                JSONArray infos = new JSONArray();
                for (JSONObject i : articles(p.getString("platformid"))) if (infos.size() < 3) infos.add(views.article(i, viewer));
                o.put("information", infos);
                rows.add(o);
            }
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }
}
