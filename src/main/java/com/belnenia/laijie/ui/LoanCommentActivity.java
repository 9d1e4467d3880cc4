/*
 * Hosts the loan comment screen. show packs a uid, a label type and a dynamic id into the launch
 * intent, and onBundle reads them back with defaults of empty strings and "0". initView then hands
 * all three values to LoanCommentFragment, which it places in the R.id.loan_comment container.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.fragment.LoanCommentFragment;

public class LoanCommentActivity extends BaseRxActivity {
    private String uid;
    private String dynamicId;
    private String labelType = "0";

    public static void show(Context content, String uid, String labelType, String dynamicId) {
        Intent intent = new Intent(content, LoanCommentActivity.class);
        //因为如果不加Flags，就是standard，会使用Context所属的Task，可能是Activity所属的task，
        // 这样startActivity的时候可能会失败.
        if (!(content instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The extra keys written here must match the ones onBundle reads, or the fragment gets
        // only the defaults.
        intent.putExtra("uid", uid);
        intent.putExtra("dynamicId", dynamicId);
        intent.putExtra("labelType", labelType);
        content.startActivity(intent);
    }

    @Override
    protected boolean onBundle(Bundle bundle) {
        // Missing keys fall back to the defaults rather than null. Any exception while reading
        // rejects the bundle with false; otherwise the base class decides the result.
        try {
            uid = bundle.getString("uid", "");
            dynamicId = bundle.getString("dynamicId", "");
            labelType = bundle.getString("labelType", "0");
        } catch (Exception e) {
            return false;
        }
        return super.onBundle(bundle);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_loan_comment;
    }

    @Override
    protected void initView() {
        // Uses the values stored by onBundle, so a launch without extras gives the fragment empty
        // ids and label type "0".
        LoanCommentFragment.instantiate(getSupportFragmentManager(),R.id.loan_comment,uid,labelType,dynamicId);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {

    }
}
