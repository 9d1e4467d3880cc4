/* Stand-in for the app's backend (stand-in server): platformService (home data, loan platforms, reviews, collections, feedback). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * getPlatformList filters (the values the app's filter menu sends): group 0 all, else the platform's
 * group (the home grid's button types 2-8); money and installments 0 all, else an amount / a count
 * that lies within the platform's loanCalculator range (greditdown-greditup / timedown-timeup).
 * Review labels: 0 all, 1 good (evaluate 1), 2 middle (2), 3 bad (3), 4 loan granted, 5 with pictures.
 */
public class PlatformService extends Service {
    static final String[] LABELS = {"全部", "好评", "中评", "差评", "已下款", "有图"};

    public PlatformService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "indexData":
                return indexData(r);
            case "getRecommendPlatform":
                return recommend(r);
            case "getPlatformList":
                return list(r);
            case "getPlatformDetail":
                return detail(r);
            case "getPlatformActivity":
                return activities(r);
            case "collectJoin":
                return collect(r);
            case "getMyCollect":
                return myCollect(r);
            case "platformApplySave":
                return apply(r);
            case "getPlatformLabel":
                return labels(r);
            case "getDynamicReviewHot":
                return hotReviews(r);
            case "getDynamicReviewList":
                return reviewList(r);
            case "getReviewDetail":
                return reviewDetail(r);
            case "feedbackAdd":
                return feedback(r);
            default:
                throw unknown(method);
        }
    }

    /** HomeHeader: banners, the eight-button grid and the news strip, each in its order. */
    private String indexData(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("isdownload", store.config.getString("isdownload") == null ? "1" : store.config.getString("isdownload"));
        o.put("channelid", store.config.getString("channelid") == null ? "" : store.config.getString("channelid"));
        int newest = 0;
        for (JSONObject v : store.table("versions")) newest = Math.max(newest, v.getIntValue("versionCode"));
        o.put("androidversioncode", String.valueOf(newest));
        o.put("listBanner", sorted("banners"));
        o.put("listGroup", sorted("groups"));
        o.put("listNews", sorted("news"));
        return Reply.ok(o);
    }

    private JSONArray sorted(String table) {
        List<JSONObject> rows = new ArrayList<>(store.table(table));
        rows.sort((a, b) -> a.getIntValue("paixu") - b.getIntValue("paixu"));
        return Views.list(rows);
    }

    private String recommend(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : views.onlinePlatforms()) if (p.getBooleanValue("recommend")) rows.add(views.platform(p, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken(), Math.max(Reply.PAGE_SIZE, rows.size())));
    }

    private String list(Req r) {
        JSONObject viewer = r.user();
        int group = r.num("group", 0), money = r.num("money", 0), installments = r.num("installments", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : views.onlinePlatforms()) {
            if (group != 0 && p.getIntValue("group") != group) continue;
            JSONObject c = p.getJSONObject("loanCalculator");
            if (money != 0 && (c == null || money < c.getIntValue("greditdown") || money > c.getIntValue("greditup"))) continue;
            if (installments != 0 && (c == null || installments < c.getIntValue("timedown") || installments > c.getIntValue("timeup"))) continue;
            rows.add(views.platform(p, viewer));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** LoanDetail; a removed platform (status 0) answers 1028. */
    private String detail(Req r) {
        JSONObject viewer = r.user();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        if ("0".equals(p.getString("status"))) throw new Reply.Fail(Reply.NO_DATA, "该平台已下架");
        p.put("clicknum", p.getIntValue("clicknum") + 1);
        JSONObject o = views.platform(p, viewer);
        o.put("concern", store.where("collections", "id", p.getString("platformid")).size());
        JSONArray related = new JSONArray();
        for (JSONObject q : views.onlinePlatforms()) {
            if (q != p && q.getIntValue("group") == p.getIntValue("group") && related.size() < 3) related.add(views.platform(q, viewer));
        }
        o.put("listLoan", related);
        JSONObject mine = viewer == null ? null : views.myReview(p.getString("platformid"), viewer);
        if (mine != null) o.put("myEvaluate", views.grade(mine, viewer));
        if (p.getJSONObject("loanCalculator") != null) o.put("loanCalculator", p.getJSONObject("loanCalculator"));
        return Reply.ok(o);
    }

    private String activities(Req r) {
        List<JSONObject> rows = store.where("activities", "platformid", r.str("platformid"));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    private String collect(Req r) {
        JSONObject u = r.needUser();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        boolean on = r.num("collection", 1) == 1;
        JSONObject o = views.toggleCollection(u, "platform", p.getString("platformid"), on);
        return Reply.ok(o, on ? "收藏成功" : "已取消收藏");
    }

    private String myCollect(Req r) {
        JSONObject u = r.needUser();
        List<JSONObject> cs = new ArrayList<>();
        for (JSONObject c : store.where("collections", "uid", u.getString("uid"))) if ("platform".equals(c.getString("kind"))) cs.add(c);
        Views.newestFirst(cs, "time");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : cs) {
            JSONObject p = store.find("platforms", "platformid", c.getString("id"));
            if (p != null) rows.add(views.platform(p, u));
        }
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** Counts an application and records it for the user. */
    private String apply(Req r) {
        JSONObject u = r.user();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        p.put("applynum", p.getIntValue("applynum") + 1);
        JSONObject a = new JSONObject(true);
        a.put("uid", u == null ? "" : u.getString("uid"));
        a.put("platformid", p.getString("platformid"));
        a.put("time", Store.now());
        store.add("applies", a);
        JSONObject o = new JSONObject(true);
        o.put("applyurl", p.getString("applyurl"));
        o.put("applynum", p.getIntValue("applynum"));
        return Reply.ok(o);
    }

    static boolean hasLabel(JSONObject review, String label) {
        switch (label) {
            case "1":
            case "2":
            case "3":
                return label.equals(review.getString("evaluate"));
            case "4":
                return "1".equals(review.getString("issuccess"));
            case "5":
                return review.getJSONArray("imgurllist") != null && !review.getJSONArray("imgurllist").isEmpty();
            default:
                return true;
        }
    }

    /** CommentLabel rows with their counts, e.g. "好评(3)". */
    private String labels(Req r) {
        List<JSONObject> reviews = views.reviews(views.platformOrFail(r.str("platformid")).getString("platformid"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < LABELS.length; i++) {
            int n = 0;
            for (JSONObject d : reviews) if (hasLabel(d, String.valueOf(i))) n++;
            JSONObject l = new JSONObject(true);
            l.put("labeltype", String.valueOf(i));
            l.put("labelname", LABELS[i] + "(" + n + ")");
            l.put("labelnum", n);
            rows.add(l);
        }
        return Reply.ok(Reply.page(rows, "", rows.size()));
    }

    private JSONObject loanComment(JSONObject d, JSONObject viewer) {
        JSONObject o = views.dynamic(d, viewer);
        o.put("score", d.getString("score"));
        return o;
    }

    /** The three most liked reviews; infoSize is the platform's review count. */
    private String hotReviews(Req r) {
        JSONObject viewer = r.user();
        List<JSONObject> reviews = views.reviews(views.platformOrFail(r.str("platformid")).getString("platformid"));
        Views.newestFirst(reviews, "releasetime");
        reviews.sort((a, b) -> store.count("likes", "dynamicid", b.getString("dynamicid")) - store.count("likes", "dynamicid", a.getString("dynamicid")));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < reviews.size() && i < 3; i++) rows.add(loanComment(reviews.get(i), viewer));
        JSONObject page = Reply.page(rows, "", 3);
        page.put("infoSize", reviews.size());
        return Reply.ok(page);
    }

    private String reviewList(Req r) {
        JSONObject viewer = r.user();
        String label = r.str("labeltype").isEmpty() ? "0" : r.str("labeltype");
        List<JSONObject> reviews = views.reviews(views.platformOrFail(r.str("platformid")).getString("platformid"));
        Views.newestFirst(reviews, "releasetime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : reviews) if (hasLabel(d, label)) rows.add(loanComment(d, viewer));
        return Reply.ok(Reply.page(rows, r.pageToken()));
    }

    /** GradeDetail of the user's review of the platform; 1028 when they have none (the app then starts a new one). */
    private String reviewDetail(Req r) {
        JSONObject u = r.needUser();
        JSONObject p = views.platformOrFail(r.str("platformid"));
        JSONObject mine = views.myReview(p.getString("platformid"), u);
        if (mine == null) throw new Reply.Fail(Reply.NO_DATA, "您还没有点评过该平台");
        return Reply.ok(views.grade(mine, u));
    }

    /** Feedback: at least 6 characters and an 11-digit phone. */
    private String feedback(Req r) {
        String text = r.str("feedback");
        String phone = r.str("phone");
        if (text.length() < 6) throw Reply.fail("反馈内容至少6个字");
        if (!UserService.isPhone(phone)) throw Reply.fail("请输入正确的手机号");
        JSONObject f = new JSONObject(true);
        JSONObject u = r.user();
        f.put("uid", u == null ? "" : u.getString("uid"));
        f.put("feedback", text);
        f.put("phone", phone);
        f.put("time", Store.now());
        store.add("feedbacks", f);
        return Reply.ok(new JSONObject(), "感谢您的反馈");
    }
}
