/* Stand-in for the app's backend (stand-in server): turns store rows into the result objects the app parses. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Field names follow the app's entity/resulte classes. One dynamic view serves Tweet, TweetComment,
 * MyTopic, MessageTopic and CollectDynamic alike (fastjson skips fields a class lacks); counts and
 * the viewer's like/follow/collect flags are computed from the store each time.
 */
public class Views {
    private final Store s;

    public Views(Store store) {
        this.s = store;
    }

    static String uid(JSONObject viewer) {
        return viewer == null ? "" : viewer.getString("uid");
    }

    // ---- relations

    public boolean follows(String fromUid, String toUid) {
        return fromUid != null && s.find2("follows", "from", fromUid, "to", toUid) != null;
    }

    public boolean liked(String uid, String dynamicid) {
        return s.find2("likes", "uid", uid, "dynamicid", dynamicid) != null;
    }

    public JSONObject collection(String uid, String kind, String id) {
        for (JSONObject c : s.where("collections", "uid", uid)) {
            if (kind.equals(c.getString("kind")) && id.equals(c.getString("id"))) return c;
        }
        return null;
    }

    /** Adds or removes a collection row (kind platform, dynamic or information). */
    public JSONObject toggleCollection(JSONObject u, String kind, String id, boolean on) {
        JSONObject c = collection(u.getString("uid"), kind, id);
        if (on && c == null) {
            c = new JSONObject(true);
            c.put("uid", u.getString("uid"));
            c.put("kind", kind);
            c.put("id", id);
            c.put("time", Store.now());
            s.add("collections", c);
        } else if (!on && c != null) {
            s.table("collections").remove(c);
        }
        JSONObject o = new JSONObject(true);
        o.put("collection", on ? 1 : 0);
        return o;
    }

    /** Visible dynamics: not deleted and, unless the viewer wrote them, passed review. */
    public boolean visible(JSONObject d, JSONObject viewer) {
        if (d.getIntValue("deletetype") != 0) return false;
        return "1".equals(d.getString("state")) || d.getString("uid").equals(uid(viewer));
    }

    public List<JSONObject> comments(String dynamicid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : s.where("comments", "dynamicid", dynamicid)) {
            if (c.getIntValue("deleted") == 0) out.add(c);
        }
        return out;
    }

    public static void newestFirst(List<JSONObject> rows, String timeKey) {
        rows.sort(Comparator.comparing((JSONObject o) -> o.getString(timeKey) == null ? "" : o.getString(timeKey)).reversed());
    }

    // ---- users

    /** User (and MessageFans / follow rows): profile, counts and whether the viewer follows them. */
    public JSONObject user(JSONObject u, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String id = u.getString("uid");
        author(o, u, viewer);
        o.put("account", u.getString("account"));
        o.put("sex", u.getString("sex"));
        o.put("grade", u.getString("grade"));
        o.put("gradeurl", s.baseUrl + "page/vip");
        o.put("usertype", u.getIntValue("usertype"));
        o.put("isplatform", u.getString("isplatform"));
        o.put("frozenstate", u.getIntValue("frozenstate"));
        o.put("fansnum", s.count("follows", "to", id));
        o.put("follownum", s.count("follows", "from", id));
        int dyn = 0;
        for (JSONObject d : s.where("dynamics", "uid", id)) if (visible(d, viewer)) dyn++;
        o.put("dynamicnum", dyn);
        o.put("shareurl", s.baseUrl + "page/share/user?laijienum=" + u.getString("account"));
        return o;
    }

    /** The login answer: the user with uid and token encrypted with the private key. */
    public JSONObject login(JSONObject u, String token) {
        JSONObject o = user(u, u);
        o.put("uid", s.rsa.encrypt(u.getString("uid")));
        o.put("token", s.rsa.encrypt(token));
        o.put("phone", u.getString("phone"));
        o.put("logintime", u.getString("logintime"));
        return o;
    }

    // ---- dynamics

    /** Tweet / TweetComment / MyTopic view of a dynamic. */
    public JSONObject dynamic(JSONObject d, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String id = d.getString("dynamicid");
        JSONObject author = s.userByUid(d.getString("uid"));
        o.put("dynamicid", id);
        author(o, author, viewer);
        o.put("content", d.getString("content"));
        JSONArray imgs = d.getJSONArray("imgurllist");
        o.put("imgurllist", imgs == null ? new JSONArray() : imgs);
        o.put("imgurl", imgs == null || imgs.isEmpty() ? "" : imgs.getString(0));
        o.put("releasetime", d.getString("releasetime"));
        o.put("replytime", d.getString("releasetime"));
        o.put("city", d.getString("city") == null ? "" : d.getString("city"));
        o.put("likenum", s.count("likes", "dynamicid", id));
        o.put("commentnum", comments(id).size());
        o.put("islike", liked(uid(viewer), id) ? 1 : 0);
        o.put("iscollect", collection(uid(viewer), "dynamic", id) != null ? 1 : 0);
        o.put("istop", d.getString("istop") == null ? "0" : d.getString("istop"));
        o.put("dynamicgenre", d.getString("dynamicgenre") == null ? "0" : d.getString("dynamicgenre"));
        o.put("shareurl", s.baseUrl + "page/share/dynamic?dynamicid=" + id);
        o.put("dynamictype", 0);
        int types = d.getIntValue("dynamictypes");
        o.put("dynamictypes", types);
        o.put("state", d.getString("state"));
        o.put("dynamicstate", d.getString("state"));
        o.put("publishState", d.getString("state"));
        o.put("deletetype", d.getIntValue("deletetype"));
        o.put("istopic", types == 1 ? "1" : "0");
        o.put("isparticipatetopic", types == 2 ? "1" : "0");
        o.put("platformid", d.getString("platformid") == null ? "" : d.getString("platformid"));
        o.put("informationid", d.getString("informationid") == null ? "" : d.getString("informationid"));
        o.put("topicid", d.getString("topicid") == null ? "" : d.getString("topicid"));
        JSONObject topic = d.getString("topicid") == null ? null : s.find("topics", "topicid", d.getString("topicid"));
        if (topic != null) {
            JSONObject t = new JSONObject(true);
            t.put("topicid", topic.getString("topicid"));
            t.put("topictitle", topic.getString("topictitle"));
            t.put("imgurl", topic.getString("topicimgurl"));
            o.put(types == 1 ? "topic" : "participatetopic", t);
            o.put("topictitle", topic.getString("topictitle"));
            o.put("topicimgurl", topic.getString("topicimgurl"));
            o.put("topicstate", topic.getString("topicstate"));
            o.put("topictype", topic.getString("topictype") == null ? "0" : topic.getString("topictype"));
            o.put("hot", topic.getString("hot") == null ? "0" : topic.getString("hot"));
        }
        if (types == 3 && d.getString("platformid") != null) {
            o.put("review", grade(d, viewer));
        }
        JSONObject info = d.getString("informationid") == null ? null : s.find("information", "informationid", d.getString("informationid"));
        if (info != null) o.put(types == 4 ? "information" : "participateinformation", article(info, viewer));
        List<JSONObject> cs = comments(id);
        newestFirst(cs, "replytime");
        JSONArray shown = new JSONArray();
        for (int i = 0; i < cs.size() && i < 3; i++) shown.add(comment(cs.get(i), viewer));
        o.put("comments", shown);
        return o;
    }

    private void author(JSONObject o, JSONObject author, JSONObject viewer) {
        if (author == null) return;
        o.put("laijienum", author.getString("account"));
        o.put("nickname", author.getString("nickname"));
        o.put("headimg", author.getString("headimg"));
        o.put("usermark", author.getIntValue("usermark"));
        o.put("authenticationtype", author.getIntValue("authenticationtype"));
        o.put("authentication", author.getString("authentication"));
        o.put("signature", author.getString("signature"));
        o.put("isfollow", follows(uid(viewer), author.getString("uid")) ? 1 : 0);
    }

    /** GradeDetail: a review dynamic with its platform's score. */
    public JSONObject grade(JSONObject review, JSONObject viewer) {
        JSONObject p = s.find("platforms", "platformid", review.getString("platformid"));
        JSONObject o = new JSONObject(true);
        o.put("dynamicid", review.getString("dynamicid"));
        o.put("platformid", review.getString("platformid"));
        if (p != null) {
            o.put("platformname", p.getString("platformname"));
            o.put("platformlogo", p.getString("platformlogo"));
            o.put("platformnote", p.getString("platformnote"));
            o.put("allscore", score(p));
            o.put("scorenum", String.valueOf(reviews(p.getString("platformid")).size()));
        }
        o.put("content", review.getString("content"));
        o.put("issuccess", review.getString("issuccess") == null ? "0" : review.getString("issuccess"));
        o.put("score", review.getString("score"));
        o.put("money", review.getString("money") == null ? "" : review.getString("money"));
        o.put("reviewtime", review.getString("reviewtime") == null ? "" : review.getString("reviewtime"));
        o.put("evaluate", review.getString("evaluate"));
        o.put("shareurl", s.baseUrl + "page/share/dynamic?dynamicid=" + review.getString("dynamicid"));
        boolean mine = viewer != null && review.getString("uid").equals(uid(viewer));
        o.put("isgraded", mine ? "1" : (viewer != null && myReview(review.getString("platformid"), viewer) != null ? "1" : "0"));
        return o;
    }

    /** Live reviews (dynamictypes 3) of a platform. */
    public List<JSONObject> reviews(String platformid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.where("dynamics", "platformid", platformid)) {
            if (d.getIntValue("dynamictypes") == 3 && d.getIntValue("deletetype") == 0 && "1".equals(d.getString("state"))) out.add(d);
        }
        return out;
    }

    public JSONObject myReview(String platformid, JSONObject viewer) {
        for (JSONObject d : s.where("dynamics", "uid", uid(viewer))) {
            if (d.getIntValue("dynamictypes") == 3 && platformid.equals(d.getString("platformid")) && d.getIntValue("deletetype") == 0) return d;
        }
        return null;
    }

    /** The platform's score: the mean of its review scores with one decimal, or its seeded score. */
    public String score(JSONObject p) {
        List<JSONObject> rs = reviews(p.getString("platformid"));
        if (rs.isEmpty()) return p.getString("score") == null ? "0" : p.getString("score");
        double sum = 0;
        for (JSONObject r : rs) sum += r.getDoubleValue("score");
        return String.format("%.1f", sum / rs.size());
    }

    /** TweetComment view of a comment or reply. */
    public JSONObject comment(JSONObject c, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        o.put("replyid", c.getString("replyid"));
        o.put("dynamicid", c.getString("dynamicid"));
        author(o, s.userByUid(c.getString("uid")), viewer);
        o.put("replytime", c.getString("replytime"));
        o.put("releasetime", c.getString("replytime"));
        o.put("content", c.getString("content"));
        JSONObject parent = c.getString("parentid") == null ? null : s.find("comments", "replyid", c.getString("parentid"));
        o.put("commenttype", parent == null ? 0 : 1);
        if (parent != null) {
            JSONObject pu = s.userByUid(parent.getString("uid"));
            o.put("replyuserid", pu == null ? "" : pu.getString("account"));
            o.put("replylaijienum", pu == null ? "" : pu.getString("account"));
            o.put("replyusername", pu == null ? "" : pu.getString("nickname"));
            o.put("replyusermark", pu == null ? 0 : pu.getIntValue("usermark"));
            o.put("replycontent", parent.getString("content"));
        }
        return o;
    }

    // ---- information (articles)

    public JSONObject article(JSONObject i, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String id = i.getString("informationid");
        o.put("informationid", id);
        o.put("informationtitle", i.getString("informationtitle"));
        o.put("content", i.getString("content"));
        o.put("imgurl", i.getString("imgurl"));
        author(o, s.userByUid(i.getString("uid")), viewer);
        o.put("isfollow", follows(uid(viewer), i.getString("uid")) ? "1" : "0");
        o.put("likenum", s.count("infolikes", "informationid", id));
        o.put("platformid", i.getString("platformid") == null ? "" : i.getString("platformid"));
        o.put("informationtype", i.getString("informationtype"));
        o.put("informationlable", i.getString("informationlable"));
        o.put("linktype", i.getString("linktype") == null ? "0" : i.getString("linktype"));
        o.put("commentnum", articleComments(id, viewer).size());
        o.put("iscollect", collection(uid(viewer), "information", id) != null ? "1" : "0");
        o.put("islike", s.find2("infolikes", "uid", uid(viewer), "informationid", id) != null ? "1" : "0");
        o.put("releasetime", i.getString("releasetime"));
        o.put("shareurl", s.baseUrl + "page/share/information?informationid=" + id);
        o.put("seenum", String.valueOf(i.getIntValue("seenum")));
        o.put("dynamictype", 0);
        JSONObject p = i.getString("platformid") == null ? null : s.find("platforms", "platformid", i.getString("platformid"));
        if (p != null) o.put("platform", platform(p, viewer));
        return o;
    }

    /** The comments on an article (dynamics of dynamictypes 5), newest first. */
    public List<JSONObject> articleComments(String informationid, JSONObject viewer) {
        return visibleDynamics("informationid", informationid, 5, viewer);
    }

    /** The dynamics of one dynamictypes whose key holds value and that the viewer may see, newest first. */
    private List<JSONObject> visibleDynamics(String key, String value, int dynamictypes, JSONObject viewer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : s.where("dynamics", key, value)) {
            if (d.getIntValue("dynamictypes") == dynamictypes && visible(d, viewer)) out.add(d);
        }
        newestFirst(out, "releasetime");
        return out;
    }

    // ---- platforms

    /** LoanPlatform (list row) view; also carries the MyLoan / LoanDetail names it shares. */
    public JSONObject platform(JSONObject p, JSONObject viewer) {
        JSONObject o = new JSONObject(true);
        String id = p.getString("platformid");
        for (String k : new String[]{"platformid", "platformname", "platformlogo", "feature", "description", "applyurl",
                "applytype", "timebegin", "timeend", "newloan", "hot", "official", "platformnote", "telephone", "applyonline",
                "platformfeature", "platformmaterial", "introduction", "downloadurl"}) {
            o.put(k, p.getString(k) == null ? "" : p.getString(k));
        }
        o.put("platformexplain", p.getJSONArray("platformexplain") == null ? new JSONArray() : p.getJSONArray("platformexplain"));
        o.put("clicknum", String.valueOf(p.getIntValue("clicknum")));
        o.put("applynum", String.valueOf(p.getIntValue("applynum")));
        o.put("shownum", p.getIntValue("clicknum"));
        o.put("score", score(p));
        o.put("scorenum", String.valueOf(reviews(id).size()));
        o.put("speciallink", p.getIntValue("speciallink"));
        o.put("collection", collection(uid(viewer), "platform", id) != null ? 1 : 0);
        o.put("shareurl", s.baseUrl + "page/share/platform?platformid=" + id);
        return o;
    }

    /** Online platforms ("status" 1). */
    public List<JSONObject> onlinePlatforms() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.table("platforms")) if (!"0".equals(p.getString("status"))) out.add(p);
        return out;
    }

    public JSONObject platformOrFail(String platformid) {
        JSONObject p = s.find("platforms", "platformid", platformid);
        if (p == null) throw new Reply.Fail(Reply.NO_DATA, "该平台已下架");
        return p;
    }

    // ---- topics

    /** A topic's own dynamic, found by topicid (the topic row keeps its dynamicid). */
    public JSONObject topicDynamic(JSONObject topic) {
        return s.find("dynamics", "dynamicid", topic.getString("dynamicid"));
    }

    /** The join-topic dynamics (viewpoints) of a topic that the viewer may see. */
    public List<JSONObject> viewpoints(String topicid, JSONObject viewer) {
        return visibleDynamics("topicid", topicid, 2, viewer);
    }

    /** Tweet / MyTopic view of a topic: its own dynamic plus viewpoint, like and follow counts. */
    public JSONObject topic(JSONObject t, JSONObject viewer) {
        JSONObject d = topicDynamic(t);
        JSONObject o = d == null ? new JSONObject(true) : dynamic(d, viewer);
        String id = t.getString("topicid");
        o.put("topicid", id);
        o.put("topictitle", t.getString("topictitle"));
        o.put("topicimgurl", t.getString("topicimgurl"));
        o.put("imgurl", t.getString("topicimgurl"));
        o.put("topicstate", t.getString("topicstate"));
        o.put("hot", t.getString("hot") == null ? "0" : t.getString("hot"));
        o.put("topictype", t.getString("topictype") == null ? "0" : t.getString("topictype"));
        List<JSONObject> vps = viewpoints(id, viewer);
        int likes = 0;
        for (JSONObject v : vps) likes += s.count("likes", "dynamicid", v.getString("dynamicid"));
        o.put("commentnum", vps.size());
        o.put("likenum", likes);
        o.put("isfollow", s.find2("topicfollows", "uid", uid(viewer), "topicid", id) != null ? 1 : 0);
        o.put("shareurl", s.baseUrl + "page/share/topic?topicid=" + id);
        if (d == null) {
            author(o, s.userByUid(t.getString("uid")), viewer);
            o.put("content", t.getString("content"));
            o.put("releasetime", t.getString("releasetime"));
        }
        return o;
    }

    public static JSONArray list(List<JSONObject> rows) {
        return new JSONArray(new ArrayList<Object>(rows));
    }
}
