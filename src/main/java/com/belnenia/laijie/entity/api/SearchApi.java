/*
 * Builds the observable for search-page requests on HttpPostServiceA: hot topics and labels,
 * keyword results, and paged "more" lists. The constructor sets the method name, and setKeyWord
 * and setPageToken are chained to supply arguments. getObservable maps the name to one service
 * call. Each case reads only the fields its call takes, so the other fields may stay null.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

/**搜索页api*/
public class SearchApi extends BelneNiaApi {
    public static final String GET_HOT_TOPIC = "getTopicHot";
    public static final String GET_HOT_TAG = "getLabelHot";
    public static final String GET_HOT_TAG_LOAN = "getSearchHotLoanTag";
    public static final String GET_SEARCH_RESULT = "getSearchByKeyWord";
    public static final String GET_SEARCH_RESULT_DYNAMIC = "getSearchMoreDynamic";
    public static final String GET_SEARCH_RESULT_LOAN_THREE = "getLoanListDataByKeyWord";
    public static final String GET_SEARCH_RESULT_LOAN_ALL = "getLoanListDataByKeyWordAll";
    public static final String GET_SEARCH_RESULT_LOAN_ARTICLE = "getInformationList";
    public static final String GET_MORE_TOPIC = "getSearchMoreTopic";
    public static final String GET_MORE_TOPIC_JOIN = "getSearchMoreJoinTopic";

    private String keyWord;
    private String pageToken;

    public String getKeyWord() {
        return keyWord;
    }

    public SearchApi setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        return this;
    }

    public String getPageToken() {
        return pageToken;
    }

    public SearchApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public SearchApi(String method) {
        setMethod(method);
    }

    /**
     * Argument order differs by call. The dynamic and more-topic searches send pageToken before
     * keyWord, while both loan keyword-all calls send keyWord first. The joined-topic list sends
     * only pageToken, and the hot-list calls send nothing. Unmatched names return null, and a null
     * name throws NullPointerException.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);

        Observable observable = null;
        switch (getMethod()) {
            //热门话题
            case GET_HOT_TOPIC:
                observable = httpPostServiceA.getTopicHot();
                break;
            //热门标签
            case GET_HOT_TAG:
                observable = httpPostServiceA.getLabelHot();
                break;
            // Sends only keyWord. pageToken is not read here, so a token left on a reused instance
            // has no effect.
            case GET_SEARCH_RESULT:
                observable = httpPostServiceA.getSearchByKeyWord(keyWord);
                break;
            case GET_SEARCH_RESULT_DYNAMIC:
                observable = httpPostServiceA.getSearchMoreDynamic(pageToken, keyWord);
                break;
            case GET_MORE_TOPIC:
                observable = httpPostServiceA.getSearchMoreTopic(pageToken, keyWord);
                break;
            case GET_MORE_TOPIC_JOIN:
                observable = httpPostServiceA.getSearchMoreJoinTopic(pageToken);
                break;
            case GET_HOT_TAG_LOAN:
                observable = httpPostServiceA.getSearchHotLoanTag();
                break;
            // This loan keyword search sends only keyWord, while GET_SEARCH_RESULT_LOAN_ALL below
            // adds pageToken after it.
            case GET_SEARCH_RESULT_LOAN_THREE:
                observable = httpPostServiceA.getLoanListDataByKeyWord(keyWord);
                break;
            case GET_SEARCH_RESULT_LOAN_ALL:
                observable = httpPostServiceA.getLoanListDataByKeyWordAll(keyWord, pageToken);
                break;
            case GET_SEARCH_RESULT_LOAN_ARTICLE:
                observable = httpPostServiceA.getLoanArticleByKeyWordAll(keyWord, pageToken);
                break;
        }
        return observable;
    }
}
