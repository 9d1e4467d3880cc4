/* Stand-in for the app's backend (stand-in server): socialOperationService (likes, follows, collects, comments, deletes, reviews). */
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Every action needs a login (513 otherwise) and changes the store, so later lists show it. The
 * toggles take 1 = do, 0 = undo. Comments, replies, likes and follows by one user on another's
 * dynamic or profile leave a notice for that user (unless the dynamic is shielded by them).
 */
public class SocialOperationService extends Service {
    public SocialOperationService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "clickLikeSave":
                return like(r);
            case "attentionSave":
                return follow(r);
            case "collectJoinDynamic":
                return collect(r);
            case "commentSave":
                return comment(r);
            case "deleteReply":
                return deleteReply(r);
            case "deleteDynamic":
                return deleteDynamic(r);
            case "deleteTopic":
                return deleteTopic(r);
            case "attentionJoinTopic":
                return followTopic(r);
            case "reviewsRelease":
                return review(r);
            default:
                throw unknown(method);
        }
    }

    JSONObject dynamicOrFail(String id) {
        JSONObject d = store.find("dynamics", "dynamicid", id);
        if (d == null || d.getIntValue("deletetype") != 0) throw new Reply.Fail(Reply.NO_DATA, "该动态已被删除");
        return d;
    }

    /** Leaves a notice for the user unless it is their own action or they shielded the dynamic. */
    void notice(String toUid, JSONObject from, String kind, int commenttype, String dynamicid, String replyid, String content, String replycontent) {
        if (toUid == null || toUid.equals(from.getString("uid"))) return;
        if (dynamicid != null && store.find2("shields", "uid", toUid, "dynamicid", dynamicid) != null) return;
        JSONObject n = new JSONObject(true);
        n.put("getuiid", store.nextId("notices", "getuiid", 70001));
        n.put("uid", toUid);
        n.put("kind", kind);
        n.put("commenttype", commenttype);
        n.put("fromuid", from.getString("uid"));
        n.put("dynamicid", dynamicid);
        n.put("replyid", replyid);
        n.put("content", content);
        n.put("replycontent", replycontent);
        n.put("time", Store.now());
        n.put("isread", 0);
        store.add("notices", n);
    }

    private String like(Req r) {
        JSONObject u = r.needUser();
        JSONObject d = dynamicOrFail(r.str("dynamicid"));
        String id = d.getString("dynamicid");
        JSONObject l = store.find2("likes", "uid", u.getString("uid"), "dynamicid", id);
        if (r.num("likecode", 1) == 1) {
            if (l == null) {
                l = new JSONObject(true);
                l.put("uid", u.getString("uid"));
                l.put("dynamicid", id);
                l.put("time", Store.now());
                store.add("likes", l);
                notice(d.getString("uid"), u, "dynamic", 2, id, null, "赞了你的动态", d.getString("content"));
            }
        } else if (l != null) {
            store.table("likes").remove(l);
        }
        JSONObject o = new JSONObject(true);
        o.put("dynamicid", id);
        o.put("likenum", store.count("likes", "dynamicid", id));
        o.put("islike", l != null && r.num("likecode", 1) == 1 ? 1 : 0);
        return Reply.ok(o);
    }

    private String follow(Req r) {
        JSONObject u = r.needUser();
        JSONObject other = store.userByAccount(r.str("laijienum"));
        if (other == null) throw Reply.fail("该用户不存在");
        if (other == u) throw Reply.fail("不能关注自己");
        JSONObject f = store.find2("follows", "from", u.getString("uid"), "to", other.getString("uid"));
        boolean on = r.num("isfollow", 1) == 1;
        if (on && f == null) {
            f = new JSONObject(true);
            f.put("from", u.getString("uid"));
            f.put("to", other.getString("uid"));
            f.put("time", Store.now());
            store.add("follows", f);
            notice(other.getString("uid"), u, "fans", 0, null, null, "关注了你", null);
        } else if (!on && f != null) {
            store.table("follows").remove(f);
        }
        JSONObject o = views.user(other, u);
        return Reply.ok(o, on ? "关注成功" : "取消关注成功");
    }

    private String collect(Req r) {
        JSONObject u = r.needUser();
        JSONObject d = dynamicOrFail(r.str("dynamicid"));
        return Reply.ok(views.toggleCollection(u, "dynamic", d.getString("dynamicid"), r.num("collection", 1) == 1));
    }

    /** code 1 comments on the dynamic, code 2 replies to the comment replyid. */
    private String comment(Req r) {
        JSONObject u = r.needUser();
        String content = r.str("content");
        if (content.isEmpty()) throw Reply.fail("评论内容不能为空");
        if (content.length() > 500) throw Reply.fail("评论内容不能超过500字");
        JSONObject d = dynamicOrFail(r.str("dynamicid"));
        JSONObject parent = null;
        if (r.num("code", 1) == 2 || !r.str("replyid").isEmpty()) {
            parent = store.find("comments", "replyid", r.str("replyid"));
            if (parent == null || parent.getIntValue("deleted") != 0) throw Reply.fail("该评论已被删除");
        }
        JSONObject c = new JSONObject(true);
        c.put("replyid", store.nextId("comments", "replyid", 50001));
        c.put("dynamicid", d.getString("dynamicid"));
        c.put("uid", u.getString("uid"));
        c.put("content", content);
        c.put("replytime", Store.now());
        c.put("parentid", parent == null ? null : parent.getString("replyid"));
        store.add("comments", c);
        if (parent == null) {
            notice(d.getString("uid"), u, "dynamic", 0, d.getString("dynamicid"), c.getString("replyid"), content, d.getString("content"));
        } else {
            notice(parent.getString("uid"), u, "dynamic", 1, d.getString("dynamicid"), c.getString("replyid"), content, parent.getString("content"));
        }
        return Reply.ok(views.comment(c, u), "评论成功");
    }

    /** Deletes a comment by its author or by the dynamic's author. */
    private String deleteReply(Req r) {
        JSONObject u = r.needUser();
        JSONObject c = store.find("comments", "replyid", r.str("replyid"));
        if (c == null || c.getIntValue("deleted") != 0) throw Reply.fail("该评论已被删除");
        JSONObject d = c.getString("dynamicid") == null ? null : store.find("dynamics", "dynamicid", c.getString("dynamicid"));
        boolean mine = u.getString("uid").equals(c.getString("uid")) || (d != null && u.getString("uid").equals(d.getString("uid")));
        if (!mine) throw Reply.fail("只能删除自己的评论");
        c.put("deleted", 1);
        return Reply.ok(new JSONObject(), "删除成功");
    }

    private String deleteDynamic(Req r) {
        JSONObject u = r.needUser();
        JSONObject d = dynamicOrFail(r.str("dynamicid"));
        if (!u.getString("uid").equals(d.getString("uid"))) throw Reply.fail("只能删除自己的动态");
        d.put("deletetype", 1);
        return Reply.ok(new JSONObject(), "删除成功");
    }

    private String deleteTopic(Req r) {
        JSONObject u = r.needUser();
        JSONObject t = store.find("topics", "topicid", r.str("topicid"));
        if (t == null || "3".equals(t.getString("topicstate"))) throw new Reply.Fail(Reply.NO_DATA, "该话题已不存在");
        if (!u.getString("uid").equals(t.getString("uid"))) throw Reply.fail("只能删除自己的话题");
        t.put("topicstate", "3");
        JSONObject d = views.topicDynamic(t);
        if (d != null) d.put("deletetype", 1);
        return Reply.ok(new JSONObject(), "删除成功");
    }

    private String followTopic(Req r) {
        JSONObject u = r.needUser();
        JSONObject t = store.find("topics", "topicid", r.str("topicid"));
        if (t == null || "3".equals(t.getString("topicstate"))) throw new Reply.Fail(Reply.NO_DATA, "该话题已不存在");
        JSONObject f = store.find2("topicfollows", "uid", u.getString("uid"), "topicid", t.getString("topicid"));
        boolean on = r.num("concern", 1) == 1;
        if (on && f == null) {
            f = new JSONObject(true);
            f.put("uid", u.getString("uid"));
            f.put("topicid", t.getString("topicid"));
            f.put("time", Store.now());
            store.add("topicfollows", f);
        } else if (!on && f != null) {
            store.table("topicfollows").remove(f);
        }
        JSONObject o = new JSONObject(true);
        o.put("concern", on ? 1 : 0);
        return Reply.ok(o);
    }

    /**
     * A loan review (dynamictypes 3) of a platform: a new one, or a change of the user's own one
     * (dynamicid given). Answers TweetPubResult.
     */
    private String review(Req r) {
        JSONObject u = r.needUser();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        String content = r.str("content");
        if (content.isEmpty()) throw Reply.fail("点评内容不能为空");
        String score = r.str("score");
        double sc;
        try {
            sc = Double.parseDouble(score);
        } catch (NumberFormatException e) {
            throw Reply.fail("请为平台评分");
        }
        if (sc < 0 || sc > 10) throw Reply.fail("评分应在0-10之间");
        JSONObject d = r.str("dynamicid").isEmpty() ? views.myReview(p.getString("platformid"), u) : store.find("dynamics", "dynamicid", r.str("dynamicid"));
        if (d != null && !u.getString("uid").equals(d.getString("uid"))) throw Reply.fail("只能修改自己的点评");
        if (d == null) {
            d = new JSONObject(true);
            d.put("dynamicid", store.nextId("dynamics", "dynamicid", 30001));
            d.put("uid", u.getString("uid"));
            d.put("dynamictypes", 3);
            d.put("platformid", p.getString("platformid"));
            d.put("deletetype", 0);
            d.put("imgurllist", new com.alibaba.fastjson.JSONArray());
            store.add("dynamics", d);
        }
        d.put("content", content);
        d.put("city", r.str("position"));
        d.put("score", score);
        d.put("issuccess", r.str("issuccess").isEmpty() ? "0" : r.str("issuccess"));
        d.put("evaluate", r.str("evaluate"));
        d.put("money", r.str("money"));
        d.put("reviewtime", r.str("reviewtime"));
        d.put("releasetime", Store.now());
        d.put("state", "1");
        JSONObject o = new JSONObject(true);
        o.put("dynamicid", d.getString("dynamicid"));
        o.put("platformid", p.getString("platformid"));
        o.put("state", "1");
        o.put("shareurl", store.baseUrl + "page/share/dynamic?dynamicid=" + d.getString("dynamicid"));
        o.put("messageurl", "");
        return Reply.ok(o, "点评成功");
    }
}
