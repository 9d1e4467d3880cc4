/*
 * Home-page grid of eight entry slots, each with an icon and a name, filled from server data; taps
 * are reported as numeric type codes. init inflates the fixed grid into this frame and wires click
 * listeners. setData matches each EightView to a slot by its button type and fills the slot
 * through setViewData, falling back to bundled icons and strings. onClick maps each clicked view
 * back to the same type code and passes it to the listener from setOnContentClickListener; while
 * that listener is null, taps are ignored.
 */
package com.belnenia.laijie.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.belnenia.jtools.utils.ImageLoader;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.base.BaseURL;
import com.belnenia.laijie.entity.resulte.EightView;

import java.util.List;

public class EightViewLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Glide request manager tied to this view's context, passed to ImageLoader for each slot icon.
     */
    private RequestManager mImageLoader;
    private LayoutInflater mInflater;
    private HomeHeaderView.OnContentClickListener mOnContentClickListener;

    public EightViewLayout(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public EightViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EightViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EightViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mImageLoader = Glide.with(getContext());
        mInflater = LayoutInflater.from(getContext());
        // attachToRoot true adds the grid as this frame's child so the findView calls can resolve
        // its IDs; initClick must run after this.
        mInflater.inflate(R.layout.view_home_eight, this, true);
        initClick();
    }

    private void initClick() {
        // Seven slots listen on their container view, while the student slot listens only on its
        // logo image.
        findView(R.id.eight_job_view).setOnClickListener(this);
        findView(R.id.eight_individual_view).setOnClickListener(this);
        findView(R.id.eight_enterprise_view).setOnClickListener(this);
        findView(R.id.eight_credit_view).setOnClickListener(this);
        findView(R.id.eight_microloan_view).setOnClickListener(this);
        findView(R.id.eight_smallloan_view).setOnClickListener(this);
        findView(R.id.eight_largeloan_view).setOnClickListener(this);
        findView(R.id.eight_logo_student).setOnClickListener(this);
    }

    public void setData(List<EightView> datas) {
        // With fewer than eight entries, every slot keeps what the layout defines. With eight or
        // more, every entry is visited.
        if (datas == null || datas.size() < 8) {
            return;
        }

        // The type code picks the slot: 0 student, 2 job, 3 individual, 4 enterprise, 5 credit, 6
        // microloan, 7 small loan, 8 large loan. Any other code, such as 1, is skipped. A repeated
        // code lets the later entry overwrite the earlier one.
        for (EightView ev : datas) {
            if (ev.getButtontype() == 0) {
                setViewData(R.id.eight_logo_student, ev.getImgurl(), R.mipmap.home_eight_icon_student, R.id.eight_name_student, ev.getGroupbuttonname(), R.string.home_eight_student);
            } else if (ev.getButtontype() == 2) {
                setViewData(R.id.eight_logo_job, ev.getImgurl(), R.mipmap.home_eight_icon_job, R.id.eight_name_job, ev.getGroupbuttonname(), R.string.home_eight_job);
            } else if (ev.getButtontype() == 3) {
                setViewData(R.id.eight_logo_individual, ev.getImgurl(), R.mipmap.home_eight_icon_individual, R.id.eight_name_individual, ev.getGroupbuttonname(), R.string.home_eight_individual);
            } else if (ev.getButtontype() == 4) {
                setViewData(R.id.eight_logo_enterprise, ev.getImgurl(), R.mipmap.home_eight_icon_enterprise, R.id.eight_name_enterprise, ev.getGroupbuttonname(), R.string.home_eight_enterprise);
            } else if (ev.getButtontype() == 5) {
                setViewData(R.id.eight_logo_credit, ev.getImgurl(), R.mipmap.home_eight_icon_credit, R.id.eight_name_credit, ev.getGroupbuttonname(), R.string.home_eight_credit);
            } else if (ev.getButtontype() == 6) {
                setViewData(R.id.eight_logo_icon_microloan, ev.getImgurl(), R.mipmap.home_eight_icon_microloan, R.id.eight_name_icon_microloan, ev.getGroupbuttonname(), R.string.home_eight_microloan);
            } else if (ev.getButtontype() == 7) {
                setViewData(R.id.eight_logo_smallloan, ev.getImgurl(), R.mipmap.home_eight_icon_smallloan, R.id.eight_name_smallloan, ev.getGroupbuttonname(), R.string.home_eight_smallloan);
            } else if (ev.getButtontype() == 8) {
                setViewData(R.id.eight_logo_largeloan, ev.getImgurl(), R.mipmap.home_eight_icon_largeloan, R.id.eight_name_largeloan, ev.getGroupbuttonname(), R.string.home_eight_largeloan);
            }
        }
    }

    /**
     * imgId and nameId are the slot's views. normalImgId is the bundled icon given to the loader
     * as both fallback arguments, and normalNameId is the string resource used when name has no
     * text.
     */
    private void setViewData(int imgId, String imgUrl, int normalImgId, int nameId, String name, int normalNameId) {
        ImageView iv = (ImageView) findView(imgId);
        // BaseURL turns the server image path into an absolute URL before loading.
        ImageLoader.loadImage(mImageLoader, iv, BaseURL.getAbsoluteImageApiUrl(imgUrl),
                normalImgId, normalImgId);
        TextView tv = (TextView) findView(nameId);
        // A null or empty name shows the bundled string resource instead.
        if (TextUtils.isEmpty(name))
            tv.setText(normalNameId);
        else
            tv.setText(name);
    }

    @Override
    public void onClick(View v) {
        // Codes sent here match the buttontype values in setData. For example, a tap on the job
        // slot yields 2, the same code a type-2 entry uses to fill that slot.
        int id = v.getId();
        switch (id) {
            case R.id.eight_job_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(2);
                break;
            case R.id.eight_individual_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(3);
                break;
            case R.id.eight_enterprise_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(4);
                break;
            case R.id.eight_credit_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(5);
                break;
            case R.id.eight_microloan_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(6);
                break;
            case R.id.eight_smallloan_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(7);
                break;
            case R.id.eight_largeloan_view:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(8);
                break;
            case R.id.eight_logo_student:
                if (mOnContentClickListener != null)
                    mOnContentClickListener.onEight(0);
                break;
            default:
                break;
        }
    }

    /**
     * Passing null stops tap reporting, because every onClick case checks for null.
     */
    public void setOnContentClickListener(HomeHeaderView.OnContentClickListener onContentClickListener) {
        mOnContentClickListener = onContentClickListener;
    }

    /**
     * Unchecked cast to whatever type the caller assigns. A mismatch throws ClassCastException at
     * the call site, and an ID not in the tree gives null.
     */
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
