/* Stand-in for the app's backend (stand-in server): socialService (profiles, records, topics, comments, the Me tab). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SocialService extends Service {
    /** The grade from which a user may publish. */
    static final int PUBLISH_GRADE = 1;

    public SocialService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "getUserInformation":
                return information(r);
            case "checkRelease":
                return checkRelease(r);
            case "setBrowseRecord":
                return record(r, "browse");
            case "setLoanRecord":
                return record(r, "loan");
            case "getLoanRecordList":
                return records(r, "loan");
            case "getBrowseRecordList":
                return records(r, "browse");
            case "deleteRecord":
                return deleteRecord(r);
            case "clearRecord":
                return clearRecords(r);
            case "setFeedbackPlatform":
                return helpRequest(r);
            case "getMyCollectDynamic":
                return collectedDynamics(r);
            case "getMyTopicList":
                return myTopics(r);
            case "getMyParticipateList":
                return joinedTopics(r);
            case "getMyAttentionJoinTopic":
                return followedTopics(r);
            case "getLikePeople":
                return likePeople(r);
            case "getNetFriendFollowed":
                return fans(r, true);
            case "getNetFriendAttention":
                return fans(r, false);
            case "getCommentPeople":
                return comments(r);
            case "getTopicComment":
                return topicComments(r);
            case "getTopicDetail":
                return topicDetail(r);
            case "getNetFriend":
                return netFriend(r);
            default:
                throw unknown(method);
        }
    }

    /** The Me tab: profile with fans, follows, dynamics, loan and browse record counts. */
    private String information(Req r) {
        JSONObject u = r.needUser();
        if (u.getIntValue("frozenstate") == 2) {
            throw new Reply.Fail(514, "您的账号<font color='#FF0000'>" + u.getString("account") + "</font>因违反社区规定已被冻结，如有疑问请申诉");
        }
        JSONObject o = views.user(u, u);
        o.put("loannum", recordsOf(u, "loan").size());
        o.put("browsenum", recordsOf(u, "browse").size());
        o.put("phone", u.getString("phone"));
        return Reply.ok(o);
    }

    /** Code 1 lets the user publish; code 0 (with the level page) when the grade is too low. */
    private String checkRelease(Req r) {
        JSONObject u = r.needUser();
        int grade;
        try {
            grade = Integer.parseInt(u.getString("grade"));
        } catch (Exception e) {
            grade = 0;
        }
        JSONObject o = new JSONObject(true);
        o.put("messageurl", store.baseUrl + "page/vip");
        if (u.getIntValue("frozenstate") != 0) throw new Reply.Fail(Reply.FAIL, "您的账号已被冻结，暂时不能发布", o);
        if (grade < PUBLISH_GRADE) {
            throw new Reply.Fail(Reply.FAIL, "您当前等级为<font color='#FF0000'>LV" + grade + "</font>，达到LV" + PUBLISH_GRADE + "才能发布内容", o);
        }
        return Reply.ok(new JSONObject(), "可以发布");
    }

    List<JSONObject> recordsOf(JSONObject u, String kind) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : store.where("records", "uid", u.getString("uid"))) {
            if (kind.equals(rec.getString("kind"))) out.add(rec);
        }
        Views.newestFirst(out, "recordtime");
        return out;
    }

    /** A loan or browse record of a platform; browsing the same platform again moves it up. */
    private String record(Req r, String kind) {
        JSONObject u = r.needUser();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        JSONObject rec = null;
        for (JSONObject x : recordsOf(u, kind)) {
            if (x.getString("platformid").equals(p.getString("platformid")) && x.getString("recordtime").startsWith(Store.now().substring(0, 10))) rec = x;
        }
        if (rec == null) {
            rec = new JSONObject(true);
            rec.put("recordid", store.nextId("records", "recordid", 80001));
            rec.put("uid", u.getString("uid"));
            rec.put("kind", kind);
            rec.put("platformid", p.getString("platformid"));
            store.add("records", rec);
        }
        rec.put("recordtime", Store.now());
        if (kind.equals("browse")) p.put("clicknum", p.getIntValue("clicknum") + 1);
        return Reply.ok(new JSONObject());
    }

    /** MyLoan rows, newest first. */
    private String records(Req r, String kind) {
        JSONObject u = r.needUser();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject rec : recordsOf(u, kind)) {
            JSONObject p = store.find("platforms", "platformid", rec.getString("platformid"));
            if (p == null) continue;
            JSONObject o = views.platform(p, u);
            o.put("recordid", rec.getString("recordid"));
            o.put("recordtime", rec.getString("recordtime"));
            o.put("loanresult", rec.getString("loanresult") == null ? "0" : rec.getString("loanresult"));
            o.put("speciallink", String.valueOf(p.getIntValue("speciallink")));
            rows.add(o);
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    private String deleteRecord(Req r) {
        JSONObject u = r.needUser();
        JSONObject rec = store.find2("records", "recordid", r.str("recordid"), "uid", u.getString("uid"));
        if (rec == null) throw Reply.fail("记录不存在");
        store.table("records").remove(rec);
        return Reply.ok(new JSONObject(), "删除成功");
    }

    /** deletetype 1 clears the loan records, 2 the browse records. */
    private String clearRecords(Req r) {
        JSONObject u = r.needUser();
        String kind = "2".equals(r.str("deletetype")) ? "browse" : "loan";
        store.table("records").removeIf(x -> u.getString("uid").equals(x.getString("uid")) && kind.equals(x.getString("kind")));
        return Reply.ok(new JSONObject(), "已清空");
    }

    /** The help request when a search finds no platform: a name and an 11-digit phone. */
    private String helpRequest(Req r) {
        String name = r.str("platformname");
        String phone = r.str("telephone");
        if (name.isEmpty()) throw Reply.fail("请输入平台名称");
        if (!UserService.isPhone(phone)) throw Reply.fail("请输入正确的手机号");
        JSONObject h = new JSONObject(true);
        JSONObject u = r.user();
        h.put("uid", u == null ? "" : u.getString("uid"));
        h.put("platformname", name);
        h.put("telephone", phone);
        h.put("time", Store.now());
        store.add("helps", h);
        return Reply.ok(new JSONObject(), "提交成功");
    }

    private String collectedDynamics(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> cs = new ArrayList<>();
        for (JSONObject c : store.where("collections", "uid", u.getString("uid"))) if ("dynamic".equals(c.getString("kind"))) cs.add(c);
        Views.newestFirst(cs, "time");
        for (JSONObject c : cs) {
            JSONObject d = store.find("dynamics", "dynamicid", c.getString("id"));
            if (d != null && d.getIntValue("deletetype") == 0) rows.add(views.dynamic(d, u));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** Topics the user started (any review state, not deleted). */
    private String myTopics(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> ts = store.where("topics", "uid", u.getString("uid"));
        ts.removeIf(t -> "3".equals(t.getString("topicstate")));
        Views.newestFirst(ts, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : ts) rows.add(views.topic(t, u));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** The user's viewpoints (join-topic dynamics) with their topics (MessageTopic rows). */
    private String joinedTopics(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> ds = new ArrayList<>();
        for (JSONObject d : store.where("dynamics", "uid", u.getString("uid"))) {
            if (d.getIntValue("dynamictypes") == 2 && d.getIntValue("deletetype") == 0) ds.add(d);
        }
        Views.newestFirst(ds, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : ds) rows.add(views.dynamic(d, u));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    private String followedTopics(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> fs = store.where("topicfollows", "uid", u.getString("uid"));
        Views.newestFirst(fs, "time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : fs) {
            JSONObject t = store.find("topics", "topicid", f.getString("topicid"));
            if (t != null && !"3".equals(t.getString("topicstate"))) rows.add(views.topic(t, u));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** TweetLike rows: who liked the dynamic, newest first. */
    private String likePeople(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> ls = store.where("likes", "dynamicid", r.str("dynamicid"));
        Views.newestFirst(ls, "time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : ls) {
            JSONObject u = store.userByUid(l.getString("uid"));
            if (u == null) continue;
            JSONObject o = views.user(u, viewer);
            o.put("replyid", l.getString("uid") + "_" + l.getString("dynamicid"));
            o.put("replytime", l.getString("time"));
            rows.add(o);
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** Fans (followed = true) or follows of a user, as follow rows (no dynamicid). */
    private String fans(Req r, boolean followed) {
        JSONObject viewer = r.user();
        JSONObject owner = store.userByAccount(r.str("netlaijienum"));
        if (owner == null) owner = viewer;
        if (owner == null) throw new Reply.Fail(Reply.LOGIN, "请先登录");
        List<JSONObject> fs = store.where("follows", followed ? "to" : "from", owner.getString("uid"));
        Views.newestFirst(fs, "time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : fs) {
            JSONObject u = store.userByUid(f.getString(followed ? "from" : "to"));
            if (u == null) continue;
            JSONObject o = views.user(u, viewer);
            o.put("relatedtime", f.getString("time"));
            rows.add(o);
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** The comments and replies of a dynamic, newest first (TweetComment). */
    private String comments(Req r) {
        JSONObject viewer = r.user();
        JSONObject d = store.find("dynamics", "dynamicid", r.str("dynamicid"));
        if (d == null || d.getIntValue("deletetype") != 0) throw new Reply.Fail(Reply.NO_DATA, "该动态已被删除");
        List<JSONObject> cs = views.comments(d.getString("dynamicid"));
        Views.newestFirst(cs, "replytime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : cs) rows.add(views.comment(c, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /**
     * The viewpoints of a topic; without a topicid, the viewpoints on the user's own topics (the
     * topic comment notices).
     */
    private String topicComments(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> vps = new ArrayList<>();
        if (!r.str("topicid").isEmpty()) {
            vps = views.viewpoints(r.str("topicid"), viewer);
        } else {
            JSONObject u = r.needUser();
            for (JSONObject t : store.where("topics", "uid", u.getString("uid"))) {
                for (JSONObject v : views.viewpoints(t.getString("topicid"), viewer)) {
                    if (!u.getString("uid").equals(v.getString("uid"))) vps.add(v);
                }
            }
            Views.newestFirst(vps, "releasetime");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject v : vps) rows.add(views.dynamic(v, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    private String topicDetail(Req r) {
        JSONObject viewer = r.user();
        JSONObject t = store.find("topics", "topicid", r.str("topicid"));
        if (t == null || "3".equals(t.getString("topicstate"))) throw new Reply.Fail(Reply.NO_DATA, "该话题已不存在");
        return Reply.ok(views.topic(t, viewer));
    }

    private String netFriend(Req r) {
        JSONObject viewer = r.user();
        JSONObject u = store.userByAccount(r.str("netlaijienum"));
        if (u == null) throw new Reply.Fail(Reply.NO_DATA, "该用户不存在");
        return Reply.ok(views.user(u, viewer));
    }
}
