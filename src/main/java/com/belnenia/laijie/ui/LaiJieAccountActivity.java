/*
 * Login screen paging between two account fragments that report back through AccountListener. show
 * passes a phone number, a start page and a request code; initData builds both fragments and picks
 * the start page from type. On a result the JSON is parsed into a User and stored in AppContext,
 * and once storing completes the account and a login event tagged with the request code are posted
 * on EventBus before the screen closes.
 */
package com.belnenia.laijie.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belnenia.jtools.utils.ToastUtils;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.R;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.interfaces.AccountListener;
import com.belnenia.laijie.rxbus.BusEntity;
import com.belnenia.laijie.rxbus.RxCode;
import com.belnenia.laijie.ui.base.BaseRxActivity;
import com.belnenia.laijie.ui.base.BaseRxFragment;
import com.belnenia.laijie.ui.fragment.LaiJieAccountFragment;
import com.belnenia.laijie.ui.fragment.LaijieAccountAndPwdFragment;
import com.wzgiceman.rxretrofitlibrary.retrofit_rx.exception.ApiException;

import org.simple.eventbus.EventBus;

public class LaiJieAccountActivity extends BaseRxActivity implements AccountListener {

	private ViewPager viewPager;
	private FragmentStatePagerAdapter mAdapter;
	private LaiJieAccountFragment accountFragment;
	private LaijieAccountAndPwdFragment laijieAccountAndPwdFragment;
	private String phone;//手机号码
	private int type;
	private int requestCode;

	public static void show(Context context, String phone,int type,int requestCode) {
		Intent intent = new Intent(context, LaiJieAccountActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("phone", phone);
		intent.putExtra("type", type);
		intent.putExtra("requestCode", requestCode);
		context.startActivity(intent);
	}

	@Override
	protected boolean onBundle(Bundle bundle) {
		try {
			phone = bundle.getString("phone");
			type = bundle.getInt("type");
			requestCode = bundle.getInt("requestCode");
			// Any failure reading the extras makes onBundle return false; unlike DetailsActivity
			// the parent's onBundle is not called.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_laijie_account;
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager)findView(R.id.viewpager);
	}

	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {
		accountFragment = LaiJieAccountFragment.instantiate(this);
		laijieAccountAndPwdFragment = LaijieAccountAndPwdFragment.instantiate(this);
		// getItem returns the two fragments made once above instead of new ones, so the adapter
		// hands back the same instances each time.
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				BaseRxFragment fragment = null;
				switch (position) {
					case 0:
						fragment = accountFragment;
						break;
					case 1:
						fragment = laijieAccountAndPwdFragment;
						break;
				}
				return fragment;
			}
		};
		viewPager.setAdapter(mAdapter);
		// type picks the first page: 0 for LaiJieAccountFragment, 1 for
		// LaijieAccountAndPwdFragment.
		viewPager.setCurrentItem(type);
	}


	@Override
	public void onStartResult(String type) {
		showWaitDialogDelay();
	}

	@Override
	public void onNextResult(String data, String type) {
		User user = (User) stringToEntity(data, User.class);
		// Events are posted, and the dialog hidden and the screen finished, only inside the
		// callback, after setUser has stored the user.
		AppContext.getInstance().setUser(user,()->{
			EventBus.getDefault().post(user.getAccount(), RxCode.GETUI_ALIAS_SET);
			// The BusEntity tag carries the caller's requestCode so a CODE_LOGIN receiver can tell
			// which request triggered the login.
			EventBus.getDefault().post(new BusEntity<>(requestCode,user),RxCode.CODE_LOGIN);

			hideWaitDialog();
			finish();
		});
	}

	@Override
	public void onErrorResult(ApiException e, String type) {
		// Only errors with code 0 show a toast; every error hides the wait dialog.
		if(e.getCode() == 0){
			ToastUtils.showShortToast(e.getDisplayMessage());
		}
		hideWaitDialog();
	}
	@Override
	public void onFinishResult(String type) {

	}


	@Override
	public String getPhone() {
		return phone;
	}


}
