/*
 * Shows a dialog with two publish choices and a close button. Each publish choice opens
 * TweetPubActivity with its own type code ("1008" or "1009"), an empty string and the from value
 * given to instantiate, then dismisses the dialog; the close button only dismisses. The from value
 * is kept only in a field and is empty by default.
 */
package com.belnenia.laijie.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.belnenia.laijie.R;
import com.belnenia.laijie.ui.TweetPubActivity;

public class TweetPublishDialogFragment extends DialogFragment implements View.OnClickListener {

    private String from = "";

    public static TweetPublishDialogFragment instantiate(String from) {
        TweetPublishDialogFragment fragment = new TweetPublishDialogFragment();
        fragment.from = from;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
        // Inflated with no parent because the builder attaches the view itself through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tweet_publish, null);
        view.findViewById(R.id.tweet_publish_dynamic).setOnClickListener(this);
        view.findViewById(R.id.tweet_publish_topic).setOnClickListener(this);
        view.findViewById(R.id.tweet_dialog_close).setOnClickListener(this);
        builder.setView(view);
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and leave the dialog open.
        switch (v.getId()) {
            case R.id.tweet_publish_dynamic://发表动态
                TweetPubActivity.show(getActivity(), "1008", "", from);
                dismiss();
                break;
            case R.id.tweet_publish_topic://发表话题
                TweetPubActivity.show(getActivity(), "1009", "", from);
                dismiss();
                break;
            case R.id.tweet_dialog_close:
                dismiss();
                break;
        }
    }
}
