/* Stand-in for RxRetrofitLibrary's BasePageEntity, written from this app's calls. */
package com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api;

import java.util.ArrayList;

/**
 * One page of a list: {"items":[...],"nextPageToken":"...","pageSize":n,"infoSize":n}.
 */
public class BasePageEntity<E> {
    private ArrayList<E> items;
    /** 下一页的令牌，请求下一页时原样发回 */
    private String nextPageToken;
    /** 每页条数 */
    private int pageSize;
    /** 总条数 */
    private int infoSize;

    public ArrayList<E> getItems() {
        return items;
    }

    public void setItems(ArrayList<E> items) {
        this.items = items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getInfoSize() {
        return infoSize;
    }

    public void setInfoSize(int infoSize) {
        this.infoSize = infoSize;
    }
}
