package com.belnenia.laijie;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belnenia.jdialog.BottomMenuDialogFragment;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static com.belnenia.laijie.TestSupport.next;
import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A1–A10: login, account details and settings, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ---- helpers ----

    private static JSONObject user(String phone) {
        Store store = server().getStore();
        synchronized (store) {
            return store.userByPhone(phone);
        }
    }

    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        main.findViewById(R.id.nav_item_me).performClick();
        settle(300);
        return main;
    }

    private static void type(FragmentActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(FragmentActivity a, int id) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        a.findViewById(id).performClick();
    }

    /** The bottom menu shown last under the activity (its own manager or a fragment's). */
    private static BottomMenuDialogFragment menu(FragmentActivity a) {
        settle(200);
        BottomMenuDialogFragment d = find(a.getSupportFragmentManager());
        assertNotNull("no bottom menu shown", d);
        return d;
    }

    private static BottomMenuDialogFragment find(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag("BottomMenuDialogFragment");
        if (f instanceof BottomMenuDialogFragment && f.isAdded()) return (BottomMenuDialogFragment) f;
        if (fm.getFragments() != null)
            for (Fragment c : fm.getFragments()) {
                if (c == null || !c.isAdded()) continue;
                BottomMenuDialogFragment d = find(c.getChildFragmentManager());
                if (d != null) return d;
            }
        return null;
    }

    private static String message(BottomMenuDialogFragment d) {
        return ((TextView) d.getView().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Taps menu item i as the user does. */
    private static void pick(BottomMenuDialogFragment d, int i) {
        RecyclerView rv = (RecyclerView) d.getView().findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.getChildAt(i).performClick();
        settle(200);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Login screen as the Me tab opens it. */
    private static LoginActivity openLogin() {
        meTab().findViewById(R.id.setting_account).performClick();
        return next(LoginActivity.class);
    }

    /** SMS-code login of a phone (a new phone becomes a new user). */
    private static LoginActivity smsLogin(String phone) {
        LoginActivity login = openLogin();
        type(login, R.id.login_with_code_et_phone, phone);
        click(login, R.id.login_with_code_get_code);
        waitFor("sms code", () -> server().lastSmsCode(phone) != null);
        settle(200);
        type(login, R.id.login_with_code_et_code, server().lastSmsCode(phone));
        ((CheckBox) login.findViewById(R.id.login_with_code).getRootView().findViewById(R.id.user_agreement)).setChecked(true);
        checkAgreement(login);
        click(login, R.id.login_with_code);
        waitFor("code login", () -> AppContext.getInstance().isLogin() && login.isFinishing());
        return login;
    }

    private static void checkAgreement(LoginActivity login) {
        ((CheckBox) ((View) login.findViewById(R.id.login_with_code).getParent()).findViewById(R.id.user_agreement)).setChecked(true);
    }

    // ---- A1 ----

    @Test
    public void a1_passwordLoginStoresUserAndClosesLogin() {
        LoginActivity login = openLogin();
        View page = login.findViewById(R.id.login_with_password_account).getRootView();
        type(login, R.id.login_with_password_account, "13700000003");
        type(login, R.id.login_with_password_password, "abc12345");
        ((CheckBox) ((View) login.findViewById(R.id.login_with_pwd).getParent()).findViewById(R.id.user_agreement)).setChecked(true);
        click(login, R.id.login_with_pwd);
        waitFor("login", () -> login.isFinishing());
        AppContext app = AppContext.getInstance();
        assertTrue(app.isLogin());
        assertEquals("10012", app.getUser_2().getUid());
        assertEquals("netizen03", app.getUser_2().getAccount());
        Store store = server().getStore();
        synchronized (store) {
            assertEquals("10012", store.sessionUser("10012", app.getUser_2().getToken()).getString("uid"));
        }
    }
}
