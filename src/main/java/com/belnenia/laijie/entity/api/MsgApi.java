/*
 * Builds the message centre requests: three paged message lists, comment and fans notices in full
 * or unread-only form, deleting, clearing and shielding messages, fetching messages and recording
 * the last look time. The constructor stores one of twelve keys and sets the cache flag. Callers
 * then set the fields that key needs through chainable setters, and getObservable switches on the
 * key to choose the call.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class MsgApi extends BelneNiaApi {
    public static final String MESSAGE_LAIJIE = "messageService?method=getAssistantMessage";
    public static final String MESSAGE_LOAN = "messageService?method=getRecommendMessage";
    public static final String MESSAGE_NEWS = "messageService?method=getActivityMessage";

    /**
     * The four notice keys are bare names while the others carry a service and method; each must
     * match a case exactly.
     */
    public static final String MESSAGE_DYNAMIC = "DynamicNotice";
    public static final String MESSAGE_NEW_DYNAMIC = "DynamicNoticeNoRead";
    public static final String MESSAGE_NEW_FANS = "FansNoticeNoRead";
    public static final String MESSAGE_FANS = "FansNotice";

    public static final String MESSAGE_DELETE = "messageService?method=deleteNotice";
    public static final String MESSAGE_SHIELD = "messageService?method=setMessageShield";

    public static final String MESSAGE_CLEAR = "messageService?method=deleteMessage";
    public static final String GETMSG = "getMsg";
    public static final String SETLASTLOOKMSGTIME = "setLastLookMsgTime";
    private String dynamicid;
    private String shieldtype;
    private String pageToken;
    private String refreshDate;
    private String getuiId;
    private String pushType;
    /**
     * Position is stored for the caller and is never sent in a request.
     */
    private int position;
    private String messageType;

    public MsgApi(String mothed) {
        setMethod(mothed);
        // Caching starts on and the switch turns it off for eleven keys, so only
        // SETLASTLOOKMSGTIME and strings matching no key keep it on; the cases share one statement
        // by falling through.
        setCache(true);
        switch (mothed) {
            case MESSAGE_NEW_DYNAMIC:
            case MESSAGE_DYNAMIC:
            case MESSAGE_FANS:
            case MESSAGE_NEW_FANS:
            case MESSAGE_LAIJIE:
            case MESSAGE_NEWS:
            case MESSAGE_LOAN:
            case MESSAGE_DELETE:
            case MESSAGE_CLEAR:
            case GETMSG:
            case MESSAGE_SHIELD:
                setCache(false);
        }
    }

    public MsgApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public MsgApi setRefreshDate(String refreshDate) {
        this.refreshDate = refreshDate;
        return this;
    }

    public MsgApi setGetuiId(String getuiId) {
        this.getuiId = getuiId;
        return this;
    }

    public MsgApi setPushType(String pushType) {
        this.pushType = pushType;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public MsgApi setPosition(int position) {
        this.position = position;
        return this;
    }

    public MsgApi setMessageType(String messageType) {
        this.messageType = messageType;
        return this;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public MsgApi setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
        return this;
    }

    public String getShieldtype() {
        return shieldtype;
    }

    public MsgApi setShieldtype(String shieldtype) {
        this.shieldtype = shieldtype;
        return this;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostService = retrofit.create(HttpPostServiceA.class);
        Observable observable = null;
        switch (getMethod()) {
            case MESSAGE_LAIJIE:
                observable = httpPostService.getMessagesLaijieData(pageToken);
                break;
            case MESSAGE_LOAN:
                // The recommendation and activity lists send refreshDate along with the page
                // token, while the assistant list sends the token alone.
                observable = httpPostService.getMessagesLoanData(pageToken, refreshDate);
                break;
            case MESSAGE_NEWS:
                observable = httpPostService.getMessagesNewsData(pageToken, refreshDate);
                break;
            case MESSAGE_DYNAMIC:
                // The full notice lists send the page token with an empty second argument; the
                // unread forms below send an empty token and "1" instead, so they ignore
                // pageToken.
                observable = httpPostService.getMessageCommentData(pageToken, "");
                break;
            case MESSAGE_NEW_DYNAMIC:
                observable = httpPostService.getMessageCommentData("", "1");
                break;
            case MESSAGE_FANS:
                observable = httpPostService.getMessageFansData(pageToken, "");
                break;
            case MESSAGE_NEW_FANS:
                observable = httpPostService.getMessageFansData("", "1");
                break;
            case MESSAGE_DELETE:
                // Delete uses getuiId and pushType, clear uses messageType, and shield uses
                // dynamicid and shieldtype; GETMSG and SETLASTLOOKMSGTIME take no fields, and a
                // key outside the twelve cases returns null.
                observable = httpPostService.deleteMessage(getuiId, pushType);
                break;
            case MESSAGE_CLEAR:
                observable = httpPostService.clearMessage(messageType);
                break;
            case GETMSG:
                observable = httpPostService.getMsg();
                break;
            case MESSAGE_SHIELD:
                observable = httpPostService.shieldMessage(dynamicid, shieldtype);
                break;
            case SETLASTLOOKMSGTIME:
                observable = httpPostService.setLastLookMsgTime();
                break;
        }
        return observable;
    }
}
