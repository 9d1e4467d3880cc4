/* Stand-in for the app's backend (stand-in server): imgBatchService, the multipart publish of a dynamic, topic or viewpoint with pictures. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * istopic "1" starts a topic (title of at least 8 characters); a topicid joins that topic with a
 * viewpoint; otherwise a plain dynamic. Pictures are kept and served under img/. Users below grade
 * 1 may not publish (as checkRelease says); a new topic goes live at once from grade 2, else waits
 * for review (state "0"). Answers TweetPubResult.
 */
public class ImgBatchService extends Service {
    static final int TOPIC_LIVE_GRADE = 2;
    private final Map<String, byte[]> images;

    public ImgBatchService(Store store, Views views, Map<String, byte[]> images) {
        super(store, views);
        this.images = images;
    }

    @Override
    public String handle(String method, Req r) {
        JSONObject u = r.needUser();
        int grade;
        try {
            grade = Integer.parseInt(u.getString("grade"));
        } catch (Exception e) {
            grade = 0;
        }
        if (u.getIntValue("frozenstate") != 0) throw Reply.fail("您的账号已被冻结，暂时不能发布");
        if (grade < SocialService.PUBLISH_GRADE) throw Reply.fail("您当前等级为LV" + grade + "，达到LV" + SocialService.PUBLISH_GRADE + "才能发布内容");
        String content = r.str("content");
        boolean isTopic = "1".equals(r.str("istopic"));
        String topicid = r.str("topicid");
        JSONArray pictures = new JSONArray();
        for (Req.Upload f : r.files) if (f.bytes.length > 0) pictures.add(ImgService.keep(store, images, "dyn" + u.getString("uid"), f));
        if (content.isEmpty() && pictures.isEmpty()) throw Reply.fail("内容不能为空");
        if (pictures.size() > 9) throw Reply.fail("最多9张图片");

        JSONObject d = new JSONObject(true);
        d.put("dynamicid", store.nextId("dynamics", "dynamicid", 30001));
        d.put("uid", u.getString("uid"));
        d.put("content", content);
        d.put("imgurllist", pictures);
        String position = r.str("position");
        d.put("citycode", position);
        String city = store.config.getJSONObject("cities") == null ? null : store.config.getJSONObject("cities").getString(position);
        d.put("city", city == null ? "" : city);
        d.put("releasetime", Store.now());
        d.put("deletetype", 0);
        d.put("state", "1");
        JSONObject o = new JSONObject(true);
        if (isTopic) {
            String title = r.str("topictitle");
            if (title.length() < 8) throw Reply.fail("话题标题至少8个字");
            JSONObject t = new JSONObject(true);
            t.put("topicid", store.nextId("topics", "topicid", 20001));
            t.put("topictitle", title);
            t.put("topictype", r.str("topictype").isEmpty() ? "0" : r.str("topictype"));
            t.put("uid", u.getString("uid"));
            t.put("content", content);
            t.put("topicimgurl", pictures.isEmpty() ? store.baseUrl + "img/topic_" + t.getString("topicid") + ".png" : pictures.getString(0));
            t.put("topicstate", grade >= TOPIC_LIVE_GRADE ? "1" : "0");
            t.put("hot", "0");
            t.put("releasetime", Store.now());
            t.put("dynamicid", d.getString("dynamicid"));
            store.add("topics", t);
            d.put("dynamictypes", 1);
            d.put("topicid", t.getString("topicid"));
            d.put("state", t.getString("topicstate"));
            o.put("topicid", t.getString("topicid"));
        } else if (!topicid.isEmpty()) {
            JSONObject t = store.find("topics", "topicid", topicid);
            if (t == null || "3".equals(t.getString("topicstate"))) throw new Reply.Fail(Reply.NO_DATA, "该话题已不存在");
            if (!"1".equals(t.getString("topicstate"))) throw Reply.fail("该话题暂不能参与");
            d.put("dynamictypes", 2);
            d.put("topicid", topicid);
            o.put("topicid", topicid);
            // The topic's starter gets a topic notice (commenttype 4, dynamicid = the topic).
            new SocialOperationService(store, views).notice(t.getString("uid"), u, "dynamic", 4, topicid, null, t.getString("topictitle"), content);
        } else {
            d.put("dynamictypes", 0);
            o.put("topicid", "");
        }
        store.add("dynamics", d);
        o.put("dynamicid", d.getString("dynamicid"));
        o.put("state", d.getString("state"));
        o.put("shareurl", store.baseUrl + "page/share/dynamic?dynamicid=" + d.getString("dynamicid"));
        o.put("messageurl", "");
        o.put("platformid", "");
        return Reply.ok(o, "发布成功");
    }
}
