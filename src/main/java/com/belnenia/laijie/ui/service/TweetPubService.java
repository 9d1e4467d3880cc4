/*
 * Background service that sends posts, loan reviews and article comments one at a time. The static
 * start methods pack their inputs into intent extras. For types 1008 and 1010 they also post a
 * placeholder Tweet or TweetComment on EventBus so the entry can appear at once. onStartCommand
 * picks an API call from the type code, and image posts first compress each picture in turn
 * through imageHandler. Results come back through the HttpOnNextListener callbacks, which post
 * EventBus events and open result screens. onFinish then either starts the next queued intent or
 * stops the service.
 */
package com.belnenia.laijie.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.api.TweetPubApi;
import com.belnenia.laijie.entity.resulte.GradeDetail;
import com.belnenia.laijie.entity.resulte.Tweet;
import com.belnenia.laijie.entity.resulte.TweetComment;
import com.belnenia.laijie.entity.resulte.TweetPubResult;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.TweetGradeSuccessActivity;
import com.belnenia.laijie.ui.TweetTopicCheckActivity;
import com.belnenia.laijie.utils.JLuban;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.http.HttpManager;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.listener.HttpOnNextListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 帖子发布服务
 */
public class TweetPubService extends Service implements HttpOnNextListener {

    /**
     * Keys for the intent extras that the static start methods write and onStartCommand reads
     * back.
     */
    private static final String CONTENT = "content";
    private static final String AREA_CODE = "area_code";
    private static final String TWEET_TYPE = "tweet_type";
    private static final String TOPIC_ID = "topic_id";
    private static final String FROM = "from";
    private static final String IMAGES = "images";
    private static final String LOAN_ID = "loan_id";
    private static final String LOAN_IS_GRADED = "loan_is_graded";
    private static final String LOAN_DYNAMIC_ID = "loan_dynamic_id";
    private static final String LOAN_IS_SUCCESS = "loan_is_success";
    private static final String LOAN_EVALUATE = "loan_evaluate";
    private static final String LOAN_SCORE = "loan_score";
    private static final String LOAN_MONEY = "loan_money";
    private static final String LOAN_REVIEW_TIME = "loan_review_time";

    private static final String TOPIC_TITLE = "topic_title";
    private static final String ARTICLEID = "article_id";
    private static final String ISSHOW = "isshow";

    private TweetPubApi api;
    /**
     * from, topicId, loanId, tweetType and isShow are copied from the running job's intent and
     * read back by onNext and setFailedState. A second start that arrived mid-job would overwrite
     * them, so it waits in the queue instead.
     */
    private String from = "";
    private String topicId,loanId,tweetType;
    private String isShow = "0";
    private String[] images;
    /**
     * files holds the original picture paths and zipfFiles the compressed results in the same
     * order. position is the index of the picture being compressed and is reset to 0 when a run
     * ends or fails.
     */
    private List<File> files = new ArrayList<>();
    private List<File> zipfFiles = new ArrayList<>();
    private int position = 0;
    /** Starts that came while a job ran; api is that job's request, null between jobs. */
    private List<Intent> waiting = new ArrayList<>();


    /**
     * 发帖
     * @param topicTitle 话题名称
     * @param content 内容
     */
    public static void startTweetPublish(Context context, String topicTitle, String content, String[] stringArray, String areaCode, String cityName, String tweetType, String topicId, String from) {
        final User user = AppContext.getInstance().getUser_2();
        // Only type 1008 gets a placeholder Tweet posted at once, with dynamicid -1 and local
        // image paths; type 1009 topic posts show nothing until the server replies.
        if (tweetType.equals("1008")) {
            Tweet tweet = new Tweet();
            tweet.setHeadimg(user.getHeadimg())
                    .setNickname(user.getNickname())
                    .setLaijienum(user.getAccount())
                    .setUsermark(user.getUsermark())
                    .setAuthentication(user.getAuthentication())
                    .setIsfollow(0)
                    .setReleasetime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"))
                    .setContent(content)
                    .setCity(cityName)
                    .setLikenum(0)
                    .setCommentnum(0)
                    .setIslike(0)
                    .setDynamicgenre("0")
                    .setLocationImg(true)
                    .setDynamictype(0)
                    .setImgurllist(stringArray)
                    .setDynamictype(-1)
                    .setDynamicid("-1");
            EventBus.getDefault().post(tweet);
        } else if (tweetType.equals("1010")){

            // For 1010, a TweetComment with the same user fields is posted as a placeholder reply.
            TweetComment comment = new TweetComment();
            comment.setHeadimg(user.getHeadimg())
                    .setUsermark(user.getUsermark())
                    .setAuthentication(user.getAuthentication())
                    .setNickname(user.getNickname())
                    .setContent(content)
                    .setLikenum(0)
                    .setLaijienum(user.getAccount())
                    .setIslike(0)
                    .setImgurllist(stringArray)
                    .setDynamictype(-1)
                    .setAuthentication(user.getAuthentication())
                    .setUsermark(user.getUsermark())
                    .setReleasetime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"));
            EventBus.getDefault().post(comment);
        }
        Intent intent = new Intent(context, TweetPubService.class);
        intent.putExtra(TOPIC_TITLE,topicTitle);
        intent.putExtra(CONTENT,content);
        intent.putExtra(TWEET_TYPE,tweetType);
        intent.putExtra(TOPIC_ID,topicId);
        // The images extra is left out for null or empty arrays, so getStringArrayExtra later
        // returns null and the post is sent without compression.
        if(stringArray != null && stringArray.length > 0){
            intent.putExtra(IMAGES, stringArray);
        }
        intent.putExtra(AREA_CODE,areaCode);
        intent.putExtra(FROM,from);
        // Post and review starts send an empty isshow; only article comments pass a real value.
        intent.putExtra(ISSHOW,"");
        context.startService(intent);
    }

    /**
     * 发帖 - 提交点评
     */
    public static void startGradePublish(Context context, String isGraded, String dynamicId, String loanId,
                                                String content, String cityName, String areaCode,String isSuccess,String evaluate,String score,String money,String reviewtime,String from){
        Tweet tweet = new Tweet();
        User user = AppContext.getInstance().getUser_2();
        tweet.setHeadimg(user.getHeadimg())
                .setNickname(user.getNickname())
                .setUsermark(user.getUsermark())
                .setAuthentication(user.getAuthentication())
                .setIsfollow(0)
                .setReleasetime(StringUtils.getDataTime("yyyy-MM-dd HH:mm:ss"))
                .setContent(content)
                .setCity(cityName)
                .setLikenum(0)
                .setCommentnum(0)
                .setIslike(0)
                .setDynamicgenre("0")
                .setDynamictype(-1)
                .setDynamicstate("1");
        GradeDetail gradeDetail = new GradeDetail();
        gradeDetail.setDynamicid(dynamicId)
                .setScore(score)
                .setIssuccess(isSuccess);
        tweet.setReview(gradeDetail);
        Intent intent = new Intent(context, TweetPubService.class);
        intent.putExtra(LOAN_ID,loanId);
        intent.putExtra(CONTENT,content);
        intent.putExtra(AREA_CODE,areaCode);
        // Reviews always use type 1011, which selects the sendLoanGrade call in onStartCommand.
        intent.putExtra(TWEET_TYPE, "1011");
        intent.putExtra(LOAN_IS_GRADED,isGraded);
        intent.putExtra(LOAN_IS_SUCCESS,isSuccess);
        intent.putExtra(LOAN_DYNAMIC_ID,dynamicId);
        intent.putExtra(LOAN_EVALUATE,evaluate);
        intent.putExtra(LOAN_SCORE,score);
        intent.putExtra(LOAN_MONEY,money);
        intent.putExtra(LOAN_REVIEW_TIME,reviewtime);
        intent.putExtra(FROM,from);
        intent.putExtra(ISSHOW,"");
        context.startService(intent);
    }

    /**
     * 发帖 - 平台点评文章评论
     */
    public static void startArticleDynamicPublish(Context context,String articleId,String content,String isshow){
        Intent intent = new Intent(context, TweetPubService.class);
        // Article comments use type 1027 and an empty from, and carry no area code or images.
        intent.putExtra(TWEET_TYPE, "1027");
        intent.putExtra(ARTICLEID,articleId);
        intent.putExtra(CONTENT,content);
        intent.putExtra(FROM,"");
        intent.putExtra(ISSHOW,isshow);
        KLog.w("isshow = " + isshow);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a restarted service can receive, stops just this start id.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A non-null api means a job is running, so this start is queued rather than replacing the
        // per-job fields.
        if (api != null) {
            waiting.add(intent);
            return super.onStartCommand(intent, flags, startId);
        }
        tweetType = intent.getStringExtra(TWEET_TYPE);
        from = intent.getStringExtra(FROM);
        isShow = intent.getStringExtra(ISSHOW);
        String content = intent.getStringExtra(CONTENT);
        // The type code chooses the request: 1008, 1009 and 1010 send a tweet, 1011 a loan review
        // and 1027 an article comment. Any other code creates no request and leaves api null.
        switch (tweetType ) {
            case "1008":
            case "1009"://话题详情的“发布”按钮
            case "1010"://话题详情的“参与”按钮
                String areaCode = intent.getStringExtra(AREA_CODE);
                api = new TweetPubApi("sendTweet");
                // Only tweet requests set write and connection timeouts, both to 180.
                api.setWriteTime(180).setConnectionTime(180);
                String topicTitle = intent.getStringExtra(TOPIC_TITLE);
                topicId = intent.getStringExtra(TOPIC_ID);
                images = intent.getStringArrayExtra(IMAGES);
                files.clear();
                // Both lists are cleared at each start because the fields are reused across queued
                // jobs.
                zipfFiles.clear();
                // With images, compression runs first and the upload starts from imageHandler
                // message 1002. Without images, the request goes out at once with the empty files
                // list.
                if(images != null && images.length>0) {
                    for (String path : images) {
                        File file = new File(path);
                        files.add(file);
                    }
                    // isTopic is "1" only for 1009 and "0" for 1008 and 1010.
                    api.setContent(content).setAreaCode(areaCode).setIsTopic(tweetType.equals("1009") ? "1" : "0").setTopicTitle(topicTitle).setTopicId(topicId);
                    imageHandler.sendEmptyMessage(1001);
                }else {
                    api.setContent(content).setAreaCode(areaCode).setIsTopic(tweetType.equals("1009") ? "1" : "0").setTopicTitle(topicTitle).setTopicId(topicId).setImgs(files);
                    HttpManager manager = new HttpManager(this) {
                        @Override
                        public <T> LifecycleTransformer<T> bindUntilEvent() {
                            return super.bindUntilEvent();
                        }
                    };
                    manager.doHttpDeal(api);
                }
                break;
            case "1011":
                String areaCode_ = intent.getStringExtra(AREA_CODE);
                api = new TweetPubApi("sendLoanGrade");
                loanId = intent.getStringExtra(LOAN_ID);
                String isGraded = intent.getStringExtra(LOAN_IS_GRADED);
                String dynamicId = intent.getStringExtra(LOAN_DYNAMIC_ID);
                String isSuccessed = intent.getStringExtra(LOAN_IS_SUCCESS);
                String evaluate = intent.getStringExtra(LOAN_EVALUATE);
                String score = intent.getStringExtra(LOAN_SCORE);
                String money = intent.getStringExtra(LOAN_MONEY);
                String reviewTime = intent.getStringExtra(LOAN_REVIEW_TIME);
                api.setLoanId(loanId)
                        .setDynamicId(dynamicId)
                        .setContent(content)
                        .setAreaCode(areaCode_)
                        .setIsGraded(isGraded)
                        .setIsSuccess(isSuccessed)
                        .setEvaluate(evaluate)
                        .setScore(score)
                        .setMoney(money)
                        .setReviewtime(reviewTime);

                HttpManager manager_ = new HttpManager(this) {
                    @Override
                    public <T> LifecycleTransformer<T> bindUntilEvent() {
                        return super.bindUntilEvent();
                    }
                };
                manager_.doHttpDeal(api);
                break;
            case "1027":
                String articleId = intent.getStringExtra(ARTICLEID);

                api = new TweetPubApi("sendTweetArticle");
                api.setArticleId(articleId)
                        .setContent(content)
                        .setIsshow(isShow);
                HttpManager httpManager = new HttpManager(this) {
                    @Override
                    public <T> LifecycleTransformer<T> bindUntilEvent() {
                        return super.bindUntilEvent();
                    }
                };
                httpManager.doHttpDeal(api);
                break;
        }

        // Service's default result is START_STICKY, so a killed service may be restarted with a
        // null intent, which the first check handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCache(BaseResultEntity<String> baseResult, String url) {

    }

    @Override
    public void onNext(BaseResultEntity<String> baseResult, String url) {
        // The result JSON is parsed once. Each type then clears its saved draft, keyed by type
        // plus topic or loan id, and posts its own EventBus events.
        TweetPubResult publishResult = JSON.parseObject(baseResult.getResult(), TweetPubResult.class);
        switch (tweetType) {
            case "1008":
                AppContext.clearTweetPublishData(tweetType + topicId);
                // For 1008, tag 1022 gets the string 1012 and tag 1012 gets the parsed result.
                EventBus.getDefault().post("1012", "1022");
                EventBus.getDefault().post(publishResult, "1012");
                KLog.w("普通动态发布成功");
                break;
            case "1009":
                AppContext.clearTweetPublishData(tweetType + topicId);
                EventBus.getDefault().post("1017", "1022");
                // topicId is replaced by the id returned for the new topic before the check screen
                // opens. State 1 gives the published text; any other state gives the under-review
                // text.
                topicId = publishResult.getTopicid();
                String tips = publishResult.getState().equals("1") ? "话题发布成功" : "话题审核中";
                TweetTopicCheckActivity.show(this, topicId, tips, from);
                break;
            case "1011":
                AppContext.clearTweetPublishData(tweetType + loanId);
                EventBus.getDefault().post("1019", "1022");
                TweetGradeSuccessActivity.show(this, loanId, from);
                break;
            case "1010":
                AppContext.clearTweetPublishData(tweetType + topicId);
                // Only the new dynamic id is posted under tag 1023; setFailedState posts an empty
                // string on the same tag for a failure.
                EventBus.getDefault().post(publishResult.getDynamicid(), "1023");
                break;
            case "1027":
                // Article comment drafts are kept in preferences under the article id and are
                // emptied on success.
                SPUtil.putString(SPUtil.SP_DRAFT,api.getArticleId(),"");
                EventBus.getDefault().post(publishResult.getDynamicid(),"1026");
               break;
        }

    }

    @Override
    public void onError(ApiException e, String url) {
        // Every error code reports a failure.
        switch (e.getCode()){
            case 0:
            default:
                // The exception's display message becomes the toast, and setFailedState falls back
                // to a default text when it is empty.
                setFailedState(e.getDisplayMessage());
                break;
        }
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onFinish(String url) {
        // A finished job starts the next waiting one; with none, the service stops itself.
        api = null;
        if (waiting.isEmpty())
            this.stopSelf();
        else
            onStartCommand(waiting.remove(0), 0, 0);
    }

    private void setFailedState(String message) {
        // Each type posts a failure code on the same tag its success path uses, for example 1013
        // on 1022 for 1008 against 1012 on success. It then shows a toast, with a fixed text when
        // message is null or empty.
        switch (tweetType) {
            case "1008":
                EventBus.getDefault().post("1013", "1022");
                ToastUtils.showShortToast(TextUtils.isEmpty(message)?"动态发布失败":message);
                break;
            case "1009":
                EventBus.getDefault().post("1018", "1022");
                ToastUtils.showShortToast(TextUtils.isEmpty(message)?"话题发布失败":message);
                break;
            case "1011":
                EventBus.getDefault().post("1020", "1022");
                ToastUtils.showShortToast(TextUtils.isEmpty(message)?"平台点评发布失败":message);
                break;
            case "1010":
                EventBus.getDefault().post("", "1023");
                ToastUtils.showShortToast(TextUtils.isEmpty(message)?"参与话题发布失败":message);
                break;
            case "1027":
                EventBus.getDefault().post("","1026");
                ToastUtils.showShortToast(TextUtils.isEmpty(message)?"评论发布失败":message);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping mid-request unsubscribes the running call, and queued compression messages are
        // dropped.
        if (api != null) {
            api.unsubscriber();
        }
        if(imageHandler !=null){
            imageHandler.removeCallbacksAndMessages(null);//clear message and runnable
        }
    }

    /**
     * Message 1001 compresses files[position] off the main thread with JLuban, using putGear(3),
     * and back on the main thread queues the next index. After the last picture, message 1002
     * attaches the compressed list and sends the request. For example, with 3 images, positions 0,
     * 1 and 2 are compressed in turn, then 1002 fires and position is back at 0.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    JLuban.get(TweetPubService.this).load(files.get(position))
                            .setFilename(files.get(position).getName())
                            .putGear(3)
                            .asObservable()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(error -> error.printStackTrace()).onErrorResumeNext(error -> {
                                // If any picture fails, the whole post fails: position resets, the
                                // default failure toast shows, onFinish moves on to the queue, and
                                // the empty observable ends the stream without an error.
                                position = 0;
                                setFailedState(null);
                                onFinish(null);
                                return Observable.empty();
                            })
                            .subscribe(file -> {
                                // Results are appended in compression order, which matches the
                                // order of files.
                                zipfFiles.add(file);
                                if (position < files.size() - 1) {
                                    position++;
                                    sendEmptyMessage(1001);
                                } else {
                                    position = 0;
                                    sendEmptyMessage(1002);
                                }
                            });
                    break;
                case 1002:
                    // api is still the request created in onStartCommand, because api only becomes
                    // null in onFinish.
                    api.setImgs(zipfFiles);
                    HttpManager manager = new HttpManager(TweetPubService.this) {
                        @Override
                        public <T> LifecycleTransformer<T> bindUntilEvent() {
                            return super.bindUntilEvent();
                        }
                    };
                    manager.doHttpDeal(api);
                    break;
            }
        }
    };
}
