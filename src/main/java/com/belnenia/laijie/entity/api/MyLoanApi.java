/*
 * Builds the observable for one of four loan-record requests on HttpPostServiceA: two paged record
 * lists, deleting one record, and clearing records. The constructor fixes the method name, and the
 * chained setters fill in the argument that method needs. getObservable then switches on the name
 * to pick the service call and passes only that argument.
 */
package com.belnenia.laijie.entity.api;

import com.belnenia.laijie.entity.HttpPostServiceA;
import com.belnenia.laijie.entity.base.BelneNiaApi;

import retrofit2.Retrofit;

import rx.Observable;

public class MyLoanApi extends BelneNiaApi {
    private String pageToken;
    private String recordId;
    private String deleteType;
    /**
     * Defaults to 0. It is only stored and read back through its getter, and getObservable never
     * sends it.
     */
    private int position = 0;

    public static final String MY_LOANED = "getLoanRecordList";
    public static final String MY_LOAN_LOOKED = "getBrowseRecordList";
    public static final String DEL_LOAN = "deleteRecord";
    public static final String CLEAN_LOAN = "clearRecord";


    public MyLoanApi(String method) {
        setMethod(method);

    }

    public String getPageToken() {
        return pageToken;
    }

    public MyLoanApi setPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    public MyLoanApi setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public String getDeleteType() {
        return deleteType;
    }

    public MyLoanApi setDeleteType(String deleteType) {
        this.deleteType = deleteType;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public MyLoanApi setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Each call asks Retrofit to create a fresh service proxy. A name that matches none of the
     * four constants leaves observable null, and a null name makes the String switch throw
     * NullPointerException. Example: new MyLoanApi(DEL_LOAN).setRecordId(id) sends only the record
     * id, and pageToken and deleteType are ignored.
     */
    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpPostServiceA httpPostServiceA = retrofit.create(HttpPostServiceA.class);

        Observable observable = null;
        switch (getMethod()) {
            case MY_LOANED:
                observable = httpPostServiceA.getLoanRecordList(pageToken);
                break;
            case MY_LOAN_LOOKED:
                observable = httpPostServiceA.getBrowseRecordList(pageToken);
                break;
            case DEL_LOAN:
                observable = httpPostServiceA.deleteRecord(recordId);
                break;
            case CLEAN_LOAN:
                observable = httpPostServiceA.clearRecord(deleteType);
                break;

        }
        return observable;
    }
}
