/*
 * Shows the message tab: a list of message categories under a header that holds the dynamic and
 * fans counters. initData builds the list, posts the "getMsg" request, and passes counters read
 * from SPUtil to updateMsgNum. updateMsgNum stores the counters in the point field and asks for
 * the list again once the adapter exists. When the "getMsg" response arrives, onNext replaces the
 * rows and then applies the stored counters to the adapter and the header badges. Refresh, tab
 * reselect and onActivityCreated each post "刷新" on EventBus with tag "1001". Sticky registration
 * happens in onStart and unregistration in onDestroy.
 */
package com.belnenia.laijie.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.TypeReference;
import com.belnenia.jtools.utils.SPUtil;
import com.belnenia.jtools.utils.StringUtils;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.R;
import com.belnenia.laijie.adapter.MsgAdapter;
import com.belnenia.laijie.entity.api.MsgApi;
import com.belnenia.laijie.entity.resulte.MessagePoint;
import com.belnenia.laijie.entity.resulte.Msg;
import com.belnenia.laijie.interfaces.OnTabReselectListener;
import com.belnenia.laijie.ui.DetailsActivity;
import com.belnenia.laijie.ui.base.BaseRefreshFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BasePageEntity;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.Api.BaseResultEntity;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 消息标签
 */
public class MessageTabFragment extends BaseRefreshFragment implements OnTabReselectListener {


    private RecyclerView mRecyclerView;
    private MsgAdapter msgAdapter;
    //头布局
    private View headView;
    //动态总数布局
    private TextView dynamicCount;
    //粉丝总数布局
    private TextView fansCount;

    /**
     * Created once in initData and reused by every "getMsg" request, whether from init, refresh or
     * a counter update.
     */
    private MsgApi api;

    /**
     * Last counters received through updateMsgNum. It stays null until then, and onNext applies it
     * after each list response.
     */
    private MessagePoint point;

    @Override
    protected int getLayoutResID() {
        return R.layout.fragment_tab_message;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = findView(R.id.recycler_view);
        // Inflated with the RecyclerView's parent so the header gets proper layout params, but not
        // attached to it; the adapter adds it as its header in initData.
        headView = mInflater.inflate(R.layout.adapter_head_msg, (ViewGroup) mRecyclerView.getParent(), false);
        dynamicCount = headView.findViewById(R.id.msg_dynamic_count);
        fansCount = headView.findViewById(R.id.msg_fans_count);
        // Both header rows send their clicks to this fragment's onClick, which opens the matching
        // details page.
        headView.findViewById(R.id.msg_dynamic_item).setOnClickListener(this);
        headView.findViewById(R.id.msg_fans_item).setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle("我的消息");
        msgAdapter = new MsgAdapter(mActivity, new ArrayList<>());
        // The header is added before the adapter is set, so it shows even while the list is still
        // empty.
        msgAdapter.addHeaderView(headView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(msgAdapter);
        // Each message type opens its own details page and zeroes its saved counter. Type "1"
        // opens page 5 only after the login check passes. Type "2" opens 4 and type "3" opens 3
        // without that check. Any other type does nothing.
        msgAdapter.setOnItemClickListener((adapter, view, position) -> {
            Msg item = (Msg) adapter.getItem(position);
            if (item != null) {
                if (item.getType().equals("1")) {
                    if (isLogin(true)) {
                        DetailsActivity.show(mActivity, 5);
                        SPUtil.putInt("message.helper.num", 0);
                    }
                } else if (item.getType().equals("2")) {
                    DetailsActivity.show(mActivity, 4);
                    SPUtil.putInt("message.action.num", 0);
                } else if (item.getType().equals("3")) {
                    DetailsActivity.show(mActivity, 3);
                    SPUtil.putInt("message.system.num", 0);
                }
            }
        });

        api = new MsgApi("getMsg");
        startPost(api);

        // This local shadows the field. The field is only set inside updateMsgNum. Each counter
        // defaults to 0 when nothing is saved, and the loan count is read from the
        // "message.system.num" key.
        MessagePoint point = new MessagePoint();
        point.setMessageactionnum(SPUtil.getInt("message.action.num", 0))
                .setMessagedynamicnum(SPUtil.getInt("message.tweet.num", 0))
                .setMessagefansnum(SPUtil.getInt("message.fans.num", 0))
                .setMessagehelpnum(SPUtil.getInt("message.helper.num", 0))
                .setMessageloannum(SPUtil.getInt("message.system.num", 0));
        // msgAdapter already exists here, so this call stores the counters and posts "getMsg" a
        // second time, right after the post above.
        updateMsgNum(point);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        KLog.w("刷新-onActivityCreated");
        //刷新接口
        EventBus.getDefault().post("刷新", "1001");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.msg_dynamic_item://动态
                if (isLogin(true)) {
                    DetailsActivity.show(mActivity, 1);
                }
                break;
            case R.id.msg_fans_item://粉丝
                if (isLogin(true)) {
                    DetailsActivity.show(mActivity, 2);
                }
                break;
        }
    }


    @Override
    public void onRefreshing(BGARefreshLayout refreshLayout) {
        //刷新接口
        EventBus.getDefault().post("刷新", "1001");
        // startPost returns false when no request is started. In that case the spinner is stopped
        // here, because onNext would never run to stop it.
        if (!startPost(api)) {
            endRefreshing();
        }
    }

    @Override
    public void onTabReselect() {
        //刷新接口
        EventBus.getDefault().post("刷新", "1001");
    }

    /**
     * EventBus delivers MessagePoint events tagged "1002" here. Before initData the adapter is
     * null, so the counters are only stored; afterwards a new list request is posted, and its
     * response shows them.
     */
    @Subscriber(tag = "1002")
    public void updateMsgNum(MessagePoint point) {
        this.point = point;
        if (msgAdapter != null) {
            startPost(api);
        }
    }

    @Override
    public void onNext(BaseResultEntity<String> result, String method) {
        super.onNext(result, method);
        switch (method) {
            case "getMsg":
                BasePageEntity<Msg> resultBean = (BasePageEntity<Msg>) stringToEntity(result.getResult(), new TypeReference<BasePageEntity<Msg>>() {
                });
                // The rows are replaced rather than appended, because this screen has no paging.
                msgAdapter.setNewData(resultBean.getItems());
                if (point != null) {
                    KLog.w("setNumData");
                    setNumData();
                }
                break;
            case "setLastLookMsgTime":
                break;
        }
        // Runs for every method, including "setLastLookMsgTime", so any response ends the refresh
        // animation.
        endRefreshing();
    }


    /**
     * Gives the counters to the adapter for the row badges and updates the two header badges. A
     * count of 0 or less hides the badge and clears its text. For example, dynamicNum 5 makes the
     * badge visible with StringUtils.friendlyNumber99(5).
     */
    private void setNumData() {
        msgAdapter.setPoint(point);
        int dynamicNum = point.getMessagedynamicnum();
        int fansNum = point.getMessagefansnum();
        //判断动态的数
        if (dynamicNum > 0) {
            dynamicCount.setVisibility(View.VISIBLE);
            dynamicCount.setText(StringUtils.friendlyNumber99(dynamicNum));
        } else {
            dynamicCount.setVisibility(View.GONE);
            dynamicCount.setText("");
        }
        //判断粉丝的数
        if (fansNum > 0) {
            fansCount.setVisibility(View.VISIBLE);
            fansCount.setText(StringUtils.friendlyNumber99(fansNum));
        } else {
            fansCount.setVisibility(View.GONE);
            fansCount.setText("");
        }
    }

}
