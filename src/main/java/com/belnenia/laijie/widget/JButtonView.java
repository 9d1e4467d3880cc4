/*
 * A layout used as a button with an icon and a label, whose two child views are found by id once
 * XML inflation finishes.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.laijie.R;

public class JButtonView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public JButtonView(Context context) {
        super(context);
    }

    public JButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields are filled only here, so setButtonView works only on instances inflated from a
     * layout that contains those ids. An instance made with the single-argument constructor has
     * null fields.
     */
    @Override
    protected void onFinishInflate() {
        findView();
        super.onFinishInflate();
    }

    private void findView(){
        imageView = (ImageView) findViewById(R.id.jbutton_imageview);
        textView = (TextView) findViewById(R.id.jbutton_textview);
    }

    public void setButtonView(int respId, CharSequence text){
        imageView.setImageResource(respId);
        textView.setText(text);
    }
}
