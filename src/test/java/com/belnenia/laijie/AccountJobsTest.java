/*
 * Robolectric tests that drive the app's account screens as a user would: they tap views, type
 * into fields and follow each started Activity. They then check the app's login state and the
 * records held by the server from TestSupport.server(). Helpers build the Me tab fresh, find a
 * shown fragment's view, locate bottom menus and tap their rows, and consume started intents while
 * skipping permission prompts. Each screen is built from the intent the previous one started, so
 * tests must take intents in the order they were queued.
 */
package com.belnenia.laijie;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.belnenia.jmedia.SelectImageActivity;
import com.belnenia.laijie.ui.BrowserActivity;
import com.belnenia.laijie.ui.ClipImageActivity;
import com.belnenia.laijie.ui.LaiJieAccountActivity;
import com.belnenia.laijie.ui.LoginActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.ui.SettingDetailActivity;
import com.belnenia.laijie.ui.dialogs.ShareDialogFragment;
import com.belnenia.laijie.ui.fragment.AboutUsFragment;
import com.belnenia.laijie.ui.fragment.AccountSettingFragment;
import com.belnenia.laijie.ui.fragment.AppSettingFragment;
import com.belnenia.laijie.ui.fragment.ChangePasswordFragment;
import com.belnenia.laijie.ui.fragment.FaceFragment;
import com.belnenia.laijie.ui.fragment.FeedbackFragment;
import com.belnenia.laijie.ui.fragment.ForgetPasswordFragment;
import com.belnenia.laijie.ui.fragment.LaiJieAccountFragment;
import com.belnenia.laijie.ui.fragment.LaijieAccountAndPwdFragment;
import com.belnenia.laijie.ui.fragment.LoginWithCodeFragment;
import com.belnenia.laijie.ui.fragment.LoginWithPasswordFragment;
import com.belnenia.laijie.ui.fragment.NicknameFragment;
import com.belnenia.laijie.ui.fragment.SignatureFragment;
import com.belnenia.laijie.ui.fragment.UserInformationFragment;
import com.belnenia.laijie.utils.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;

import static com.belnenia.laijie.TestSupport.server;
import static com.belnenia.laijie.TestSupport.settle;
import static com.belnenia.laijie.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1–A10: login, account details and settings, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ---- helpers ----

    private static JSONObject user(String phone) {
        // Reads the server record for a phone while holding the store's lock, the same lock this
        // class takes around every other Store access. An unknown phone gives null, which a2
        // relies on.
        Store store = server().getStore();
        synchronized (store) {
            return store.userByPhone(phone);
        }
    }

    private static MainActivity meTab() {
        // Each call builds a new MainActivity, so the Me tab reflects the login state at that
        // moment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        main.findViewById(R.id.nav_item_me).performClick();
        settle(300);
        return main;
    }

    /** The view of the fragment of that class shown in the activity (pages, SettingDetailActivity). */
    private static View page(FragmentActivity a, Class<? extends Fragment> cls) {
        // Returns the first fragment of that class among the activity's top-level fragments only.
        // A fragment inside another fragment's child manager is not found here.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView();
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        // The shadow clock jumps two seconds before every tap, so the app never sees the test's
        // quick successive taps as happening at the same moment.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        root.findViewById(id).performClick();
    }

    /** The bottom menu shown last under the activity (its own manager or a fragment's). */
    private static BottomMenuDialogFragment menu(FragmentActivity a) {
        // The lookup runs inside the wait and again after settling, so the menu returned is the
        // one present after the settle.
        waitFor("bottom menu", () -> find(a.getSupportFragmentManager()) != null);
        settle(100);
        return find(a.getSupportFragmentManager());
    }

    private static BottomMenuDialogFragment find(FragmentManager fm) {
        // Checks this manager's tagged fragment first, then recurses depth-first into each added
        // fragment's child manager and returns the first added match.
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
        // The list is measured at 1080 px wide and at most 1920 px tall and laid out before the
        // tap, so its rows exist as children. i indexes those children, so only rows that fit in
        // that height can be tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.getChildAt(i).performClick();
        settle(200);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so equals checks on it fail quietly
        // instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Login screen as the Me tab opens it. */
    private static LoginActivity openLogin() {
        // The account row of the logged-out Me tab is the entry point to the login screen.
        meTab().findViewById(R.id.setting_account).performClick();
        return go(LoginActivity.class);
    }

    /** SMS-code login of a phone (a new phone becomes a new user). */
    private static LoginActivity smsLogin(String phone) {
        LoginActivity login = openLogin();
        View p = page(login, LoginWithCodeFragment.class);
        type(p, R.id.login_with_code_et_phone, phone);
        click(p, R.id.login_with_code_get_code);
        // The code is read back from the server after waiting until the server has recorded one
        // for this phone.
        waitFor("sms code", () -> server().lastSmsCode(phone) != null);
        settle(200);
        type(p, R.id.login_with_code_et_code, server().lastSmsCode(phone));
        ((CheckBox) p.findViewById(R.id.user_agreement)).setChecked(true);
        click(p, R.id.login_with_code);
        // Both conditions must hold: the app's login flag is set and the login screen is closing.
        waitFor("code login", () -> AppContext.getInstance().isLogin() && login.isFinishing());
        return login;
    }


    /** Like next(), but keeps the controller so the test can leave and come back to the screen. */
    private static <T extends Activity> ActivityController<T> nextC(Class<T> cls) {
        // Permission prompts are dropped first. The next started intent is then consumed and must
        // name cls, and the activity is built from that exact intent so its extras reach it.
        skipPermissionRequests();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + ", got " + intent,
                intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle(300);
        return c;
    }

    /** Same as TestSupport.next, past the system's permission prompts that MainActivity raises. */
    private static <T extends Activity> T go(Class<T> cls) {
        return nextC(cls).get();
    }

    private static Intent peekStarted() {
        skipPermissionRequests();
        // Peeks without consuming, so a later go or nextC still receives the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private static void skipPermissionRequests() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        // Only leading implicit permission requests are removed. The loop stops at the first other
        // intent, which stays queued.
        while ((i = app.peekNextStartedActivity()) != null && i.getComponent() == null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            app.getNextStartedActivity();
        }
    }

    private static void waitStarted(String what) {
        waitFor(what, () -> peekStarted() != null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A photo the device's gallery hands back: a real PNG in the app's cache dir. */
    private static Uri photo() throws Exception {
        // The file name includes System.nanoTime so repeated calls in one run never overwrite an
        // earlier photo.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery_" + System.nanoTime() + ".png");
        // A 240×160 solid-color bitmap saved as lossless PNG gives the crop screen a readable
        // image.
        Bitmap b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * After a tap on an avatar: the gallery (SelectImageActivity) hands back a photo, the crop
     * screen confirms, and its result goes back to the screen that asked for it.
     */
    private static void pickAndCrop(Activity host) throws Exception {
        waitStarted("gallery");
        SelectImageActivity select = go(SelectImageActivity.class);
        // The gallery screen starts its own picker. That intent is peeked to serve as the request
        // for the result, then consumed so the next go finds the crop screen.
        Intent pickIntent = peekStarted();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("gallery pick intent", pickIntent);
        // The photo URI is delivered to the gallery screen as an OK result, and the gallery screen
        // then starts the crop screen.
        shadowOf(select).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(photo()));
        settle(200);
        ClipImageActivity clip = go(ClipImageActivity.class);
        clip.findViewById(R.id.clip_confirm).performClick();
        // The crop result is forwarded to host as the answer to the intent that started the crop
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        shadowOf(host).receiveResult(clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
    }

    /** Account details: Me tab → own profile → its edit button. */
    private static ActivityController<SettingDetailActivity> accountDetails() {
        // Reaches the edit screen as a logged-in user does, through the own-profile entry and its
        // button. The controller is returned so tests can pause and resume the screen.
        meTab().findViewById(R.id.setting_tweet).performClick();
        Activity home = go(com.belnenia.laijie.ui.PersonalHomeActivity.class);
        settle(300);
        home.findViewById(R.id.uis_follow).performClick();
        return nextC(SettingDetailActivity.class);
    }

    // ---- A1 ----

    @Test
    public void a1_passwordLoginStoresUserAndClosesLogin() {
        LoginActivity login = openLogin();
        View p = page(login, LoginWithPasswordFragment.class);
        type(p, R.id.login_with_password_account, "13700000003");
        type(p, R.id.login_with_password_password, "abc12345");
        ((CheckBox) p.findViewById(R.id.user_agreement)).setChecked(true);
        click(p, R.id.login_with_pwd);
        waitFor("login", () -> login.isFinishing());
        AppContext app = AppContext.getInstance();
        assertTrue(app.isLogin());
        // With seeded data, this phone and password log in as uid 10012 with account netizen03,
        // and that user's nickname then labels the Me tab's account row.
        assertEquals("10012", app.getUser_2().getUid());
        assertEquals("netizen03", app.getUser_2().getAccount());
        assertEquals("网友03", ((TextView) meTab().findViewById(R.id.setting_account)).getText().toString());
        Store store = server().getStore();
        synchronized (store) {
            // The token the app stored must map back to the same uid in the server's session
            // table.
            assertEquals("10012", store.sessionUser("10012", app.getUser_2().getToken()).getString("uid"));
        }
    }

    @Test
    public void a1_loginRulesAndErrors() {
        LoginActivity login = openLogin();
        View p = page(login, LoginWithPasswordFragment.class);
        View bt = p.findViewById(R.id.login_with_pwd);
        type(p, R.id.login_with_password_account, "13700000003");
        // A 5-character password keeps the login button unclickable, and the 8-character one below
        // makes it clickable.
        type(p, R.id.login_with_password_password, "abc12");
        assertFalse("short password keeps the button off", bt.isClickable());
        type(p, R.id.login_with_password_password, "wrongpw1");
        assertTrue(bt.isClickable());
        ((CheckBox) p.findViewById(R.id.user_agreement)).setChecked(false);
        // With the agreement unchecked, the tap only produces a toast.
        click(p, R.id.login_with_pwd);
        waitFor("agreement toast", () -> toast().equals("请先阅读并同意《来借用户服务协议》"));
        ((CheckBox) p.findViewById(R.id.user_agreement)).setChecked(true);
        click(p, R.id.login_with_pwd);
        waitFor("wrong password", () -> toast().equals("密码错误"));
        // A second tap with the same wrong password brings up the menu. Its first row opens
        // password recovery with the phone already filled in.
        click(p, R.id.login_with_pwd);
        assertEquals("密码错误是否找回密码?", message(menu(login)));
        pick(menu(login), 0);
        SettingDetailActivity forget = go(SettingDetailActivity.class);
        assertEquals("13700000003", text(page(forget, ForgetPasswordFragment.class), R.id.forget_tel));

        // The login fragment's view can still be reached after recovery opened, so the test keeps
        // typing into it.
        type(p, R.id.login_with_password_account, "13799999999");
        type(p, R.id.login_with_password_password, "abc12345");
        click(p, R.id.login_with_pwd);
        waitFor("unknown phone", () -> toast().equals("该手机号尚未注册"));

        // This phone belongs to a frozen account. The menu names the account and its frozen state,
        // and its first row opens the appeal page in BrowserActivity without logging in.
        type(p, R.id.login_with_password_account, "13800000005");
        click(p, R.id.login_with_pwd);
        String msg = message(menu(login));
        assertTrue(msg, msg.contains("laijie_eve") && msg.contains("冻结"));
        pick(menu(login), 0);
        Intent browser = peekStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(server().getBaseUrl() + "page/appeal", browser.getStringExtra("url"));
        assertFalse(AppContext.getInstance().isLogin());
    }

    // ---- A2 ----

    @Test
    public void a2_smsCodeLoginCountsDownRefusesWrongCodeAndMakesNewUser() {
        String phone = "13900000021";
        assertEquals(null, user(phone));
        LoginActivity login = openLogin();
        View p = page(login, LoginWithCodeFragment.class);
        type(p, R.id.login_with_code_et_phone, phone);
        click(p, R.id.login_with_code_get_code);
        waitFor("sms code", () -> server().lastSmsCode(phone) != null);
        // Settling for more than a second lets the resend countdown put a number in the button
        // label.
        settle(1100);
        TextView btCode = (TextView) p.findViewById(R.id.login_with_code_get_code);
        assertFalse(btCode.isClickable());
        // Expects non-digits followed by digits in ASCII or full-width parentheses.
        assertTrue(btCode.getText().toString(), btCode.getText().toString().matches("\\D+[(（]\\d+[)）]"));
        String code = server().lastSmsCode(phone);
        // Builds a code that is always wrong: the first character moves to the end and is replaced
        // by 9, or by 0 when it was 9. So 1234 becomes 2349, and 9999 becomes 9990.
        type(p, R.id.login_with_code_et_code, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        click(p, R.id.login_with_code);
        waitFor("wrong code", () -> toast().equals("验证码错误"));
        assertFalse(AppContext.getInstance().isLogin());
        type(p, R.id.login_with_code_et_code, code);
        click(p, R.id.login_with_code);
        waitFor("code login", () -> login.isFinishing());
        // The new phone gets a server record only after the successful code login.
        JSONObject u = user(phone);
        assertNotNull(u);
        assertTrue(AppContext.getInstance().isLogin());
        assertEquals(u.getString("uid"), AppContext.getInstance().getUser_2().getUid());
        assertEquals(phone, AppContext.getInstance().getUser_2().getPhone());
    }

    // ---- A3 ----

    @Test
    public void a3_forgotPasswordSetsNewOneAndLogsIn() {
        String phone = "13700000004";
        LoginActivity login = openLogin();
        View p = page(login, LoginWithPasswordFragment.class);
        type(p, R.id.login_with_password_account, phone);
        click(p, R.id.forgetPwd);
        SettingDetailActivity forget = go(SettingDetailActivity.class);
        View f = page(forget, ForgetPasswordFragment.class);
        assertEquals(phone, text(f, R.id.forget_tel));
        type(f, R.id.forget_tel, "13799999998");
        click(f, R.id.forget_password_next);
        waitFor("unknown phone", () -> toast().equals("该手机号尚未注册"));
        // An unregistered phone keeps the flow on this screen, and no activity is started.
        assertEquals(null, peekStarted());
        type(f, R.id.forget_tel, phone);
        click(f, R.id.forget_password_next);
        waitStarted("code page");
        SettingDetailActivity change = go(SettingDetailActivity.class);
        View c = page(change, ChangePasswordFragment.class);
        // The page shows the phone with its middle four digits masked.
        assertEquals("已向手机137****0004发送验证码", text(c, R.id.changeTel));
        type(c, R.id.change_password_code, server().lastSmsCode(phone));
        type(c, R.id.change_password_password, "forgot04x");
        click(c, R.id.change_password_request);
        // Setting the new password also logs the user in and closes the code screen. The login and
        // recovery screens must be finishing as well.
        waitFor("automatic login", () -> AppContext.getInstance().isLogin() && change.isFinishing());
        assertEquals("forgot04x", user(phone).getString("password"));
        assertEquals("netizen04", AppContext.getInstance().getUser_2().getAccount());
        assertTrue(login.isFinishing() && forget.isFinishing());
    }

    // ---- A4 ----

    @Test
    public void a4_changePasswordFromSettings() {
        String phone = "13700000005";
        TestSupport.login(phone, "abc12345");
        settle(300);
        meTab().findViewById(R.id.setting_set).performClick();
        SettingDetailActivity settings = go(SettingDetailActivity.class);
        click(page(settings, AppSettingFragment.class), R.id.setting_change_pwd);
        BottomMenuDialogFragment d = menu(settings);
        // Row 1 of the password menu leads to the code page. The code used below is the one the
        // server recorded for this phone.
        pick(d, 1);
        waitStarted("code page");
        // recreate rebuilds the screen as after a configuration change, and every check that
        // follows runs on the rebuilt instance.
        SettingDetailActivity change = nextC(SettingDetailActivity.class).recreate().get();   // e.g. turned
        View c = page(change, ChangePasswordFragment.class);
        assertFalse("an empty form keeps the button off", c.findViewById(R.id.change_password_request).isClickable());
        // A 2-character code keeps the button off even with a valid new password.
        type(c, R.id.change_password_code, "12");
        type(c, R.id.change_password_password, "changed05");
        assertFalse("short code keeps the button off", c.findViewById(R.id.change_password_request).isClickable());
        String code = server().lastSmsCode(phone);
        type(c, R.id.change_password_code, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        type(c, R.id.change_password_password, "changed05");
        click(c, R.id.change_password_request);
        waitFor("wrong code", () -> toast().equals("验证码错误"));
        // The wrong code leaves the stored password unchanged.
        assertEquals("abc12345", user(phone).getString("password"));
        type(c, R.id.change_password_code, code);
        click(c, R.id.change_password_request);
        waitFor("password changed", () -> change.isFinishing());
        assertEquals("changed05", user(phone).getString("password"));
        Store store = server().getStore();
        synchronized (store) {
            // The token the app holds after the change must still match a session when looked up
            // with a null uid.
            assertNotNull("the app holds the new session",
                    store.sessionUser(null, AppContext.getInstance().getUser_2().getToken()));
        }
        assertTrue(AppContext.getInstance().isLogin());
    }

    // ---- A5 ----

    @Test
    public void a5_laijieNumberAndNumberWithPassword() {
        String phone = "13900000051";
        LoginActivity login = smsLogin(phone);
        // Mode 0 opens the number-only page and mode 1 opens the number-and-password page, as the
        // fragments looked up below show.
        LaiJieAccountActivity.show(login, phone, 0, 0);
        LaiJieAccountActivity a = go(LaiJieAccountActivity.class);
        View p = page(a, LaiJieAccountFragment.class);
        type(p, R.id.laijie_account_input, "lj51");
        assertFalse(p.findViewById(R.id.laijie_account_request).isClickable());
        // netizen03 already belongs to the account used in a1, so the server refuses it.
        type(p, R.id.laijie_account_input, "netizen03");
        click(p, R.id.laijie_account_request);
        waitFor("number taken", () -> toast().equals("该来借号已被使用"));
        type(p, R.id.laijie_account_input, "lj_num51");
        click(p, R.id.laijie_account_request);
        waitFor("number set", () -> a.isFinishing());
        assertEquals("lj_num51", user(phone).getString("account"));
        assertEquals("lj_num51", AppContext.getInstance().getUser_2().getAccount());

        LaiJieAccountActivity.show(login, phone, 1, 0);
        LaiJieAccountActivity b = go(LaiJieAccountActivity.class);
        View q = page(b, LaijieAccountAndPwdFragment.class);
        type(q, R.id.laijie_account_input, "lj_pwd51");
        type(q, R.id.laijie_account_password, "secret51");
        // A repeated password that differs from the first keeps the button off.
        type(q, R.id.laijie_account_repassword, "secret5");
        assertFalse(q.findViewById(R.id.laijie_account_request).isClickable());
        type(q, R.id.laijie_account_repassword, "secret51");
        click(q, R.id.laijie_account_request);
        waitFor("number and password set", () -> b.isFinishing());
        assertEquals("lj_pwd51", user(phone).getString("account"));
        assertEquals("secret51", user(phone).getString("password"));
        assertEquals("lj_pwd51", AppContext.getInstance().getUser_2().getAccount());
    }

    // ---- A6 ----

    @Test
    public void a6_sexSignatureAndNickname() {
        String phone = "13700000006";
        TestSupport.login(phone, "abc12345");
        ActivityController<SettingDetailActivity> ac = accountDetails();
        SettingDetailActivity a = ac.get();
        View v = page(a, AccountSettingFragment.class);
        assertEquals("netizen06", text(v, R.id.account_setting_account));

        click(v, R.id.account_setting_sex_view);
        // Menu row 0 stores sex "1" and shows 男. Row 2 stores an empty string and shows 保密.
        pick(menu(a), 0);
        waitFor("sex male", () -> "1".equals(user(phone).getString("sex")) && text(v, R.id.account_setting_sex).equals("男"));
        click(v, R.id.account_setting_sex_view);
        pick(menu(a), 2);
        waitFor("sex secret", () -> "".equals(user(phone).getString("sex")) && text(v, R.id.account_setting_sex).equals("保密"));

        click(v, R.id.account_setting_signature_view);
        // The details screen is paused while the next screen is in front and resumed afterwards,
        // as when a user leaves and returns. The updated values are checked after the resume.
        ac.pause();
        SettingDetailActivity s = go(SettingDetailActivity.class);
        View sv = page(s, SignatureFragment.class);
        StringBuilder longText = new StringBuilder();
        // Sixty characters are typed, the field keeps 50 and the counter shows 0 left.
        for (int i = 0; i < 6; i++) longText.append("一二三四五六七八九十");
        type(sv, R.id.account_signature, longText.toString());
        assertEquals("the field holds 50 characters", 50, text(sv, R.id.account_signature).length());
        assertEquals("剩余:0字", text(sv, R.id.account_remind));
        type(sv, R.id.account_signature, "慢慢来  比较快");
        // The 8-character text, counting its two spaces, leaves 42 of 50.
        assertEquals("剩余:42字", text(sv, R.id.account_remind));
        click(sv, R.id.navigation_right_title);
        waitFor("signature saved", () -> s.isFinishing());
        // The two spaces are stored as one.
        assertEquals("慢慢来 比较快", user(phone).getString("signature"));
        ac.resume();
        settle(200);
        assertEquals("慢慢来 比较快", text(v, R.id.account_setting_signature));

        click(v, R.id.account_setting_nickname_view);
        waitStarted("nickname page");
        ac.pause();
        SettingDetailActivity n = go(SettingDetailActivity.class);
        View nv = page(n, NicknameFragment.class);
        type(nv, R.id.account_nickname, "Lai小Jie");
        click(nv, R.id.navigation_right_title);
        assertEquals("昵称不能包含'laijie'、'来借'等字眼！", message(menu(n)));
        // The rejected nickname is already cleared from the field when the menu appears.
        assertEquals("", text(nv, R.id.account_nickname));
        pick(menu(n), 0);
        type(nv, R.id.account_nickname, "小 六六");
        click(nv, R.id.navigation_right_title);
        waitFor("nickname saved", () -> n.isFinishing());
        // The space inside the nickname is removed before it is stored.
        assertEquals("小六六", user(phone).getString("nickname"));
        assertEquals("小六六", AppContext.getInstance().getUser_2().getNickname());
        ac.resume();
        settle(200);
        assertEquals("小六六", text(v, R.id.account_setting_nickname));

        click(v, R.id.account_setting_nickname_view);
        // After a nickname change, tapping the row again only shows the three-month toast and
        // starts nothing.
        waitFor("three months rule", () -> toast().equals("修改成功后需等待三个月才能修改"));
        assertEquals(null, peekStarted());
    }

    @Test
    public void a6_avatarPickCropCompressUpload() throws Exception {
        String phone = "13700000006";
        TestSupport.login(phone, "abc12345");
        ActivityController<SettingDetailActivity> ac = accountDetails();
        click(page(ac.get(), AccountSettingFragment.class), R.id.account_setting_face_view);
        ac.pause();
        SettingDetailActivity f = go(SettingDetailActivity.class);
        String before = user(phone).getString("headimg");
        click(page(f, FaceFragment.class), R.id.account_face);
        pickAndCrop(f);
        // before is read once the face page is open, so the wait ends as soon as the server holds
        // a different headimg value.
        waitFor("avatar uploaded", () -> !before.equals(user(phone).getString("headimg")));
        String url = user(phone).getString("headimg");
        assertTrue(url, url.startsWith(server().getBaseUrl() + "img/u/face10015_"));
        waitFor("avatar toast", () -> toast().equals("头像上传成功"));
        assertEquals(url, AppContext.getInstance().getUser_2().getHeadimg());
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        byte[] head = new byte[2];
        try (java.io.InputStream in = c.getInputStream()) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes are joined big-endian, so bytes 0xFF and 0xD8 give 0xFFD8. That
        // marker starts a JPEG file, so the upload holds the cropped JPEG and not the PNG that was
        // picked.
        assertEquals("the cropped JPEG is stored", 0xFFD8, ((head[0] & 0xff) << 8) | (head[1] & 0xff));
    }

    @Test
    public void a6_frozenProfileEditOffersAppeal() {
        String phone = "13800000006";
        TestSupport.login(phone, "abc12345");
        ActivityController<SettingDetailActivity> ac = accountDetails();
        SettingDetailActivity a = ac.get();
        View v = page(a, AccountSettingFragment.class);
        click(v, R.id.account_setting_nickname_view);
        waitStarted("nickname page");
        ac.pause();
        SettingDetailActivity n = go(SettingDetailActivity.class);
        type(page(n, NicknameFragment.class), R.id.account_nickname, "新名字");
        click(page(n, NicknameFragment.class), R.id.navigation_right_title);
        waitFor("nickname answered", () -> n.isFinishing());
        // The server answers this frozen account's nickname change with the nickname 资料冻结 instead
        // of the one sent, and the app stores that answer.
        assertEquals("资料冻结", user(phone).getString("nickname"));
        assertEquals("资料冻结", AppContext.getInstance().getUser_2().getNickname());
        Store store = server().getStore();
        // Appeals are counted before the resume, so the check below sees exactly the one appeal
        // added by picking row 1.
        int appeals;
        synchronized (store) {
            appeals = store.count("appeals", "uid", "10006");
        }
        ac.resume();
        BottomMenuDialogFragment d = menu(a);
        assertEquals("修改后的昵称需申诉成功才可展示！", message(d));
        pick(d, 1);
        waitFor("appeal sent", () -> toast().equals("您的申诉已提交成功"));
        synchronized (store) {
            assertEquals(appeals + 1, store.count("appeals", "uid", "10006"));
        }
    }

    @Test
    public void a6_expiredSessionOnEditLogsOut() {
        String phone = "13900000081";
        smsLogin(phone);
        ActivityController<SettingDetailActivity> ac = accountDetails();
        click(page(ac.get(), AccountSettingFragment.class), R.id.account_setting_signature_view);
        ac.pause();
        SettingDetailActivity s = go(SettingDetailActivity.class);
        Store store = server().getStore();
        synchronized (store) {
            // Dropping the user's sessions on the server makes the next save meet an expired
            // session.
            store.dropSessions(user(phone).getString("uid"));
        }
        type(page(s, SignatureFragment.class), R.id.account_signature, "新签名");
        click(page(s, SignatureFragment.class), R.id.navigation_right_title);
        waitFor("logged out", () -> !AppContext.getInstance().isLogin());
        // The signature is still empty on the server, so the save did not go through.
        assertEquals("", user(phone).getString("signature"));
        BottomMenuDialogFragment d = menu(s);
        assertEquals("登录状态已失效,请重新登录", message(d));
        pick(d, 0);
        go(LoginActivity.class);
    }

    // ---- A7 ----

    @Test
    public void a7_completeProfileGateAndSend() throws Exception {
        String phone = "13900000071";
        smsLogin(phone);
        MainActivity main = meTab();
        main.findViewById(R.id.match_push).performClick();
        SettingDetailActivity a = go(SettingDetailActivity.class);
        View v = page(a, UserInformationFragment.class);
        assertEquals("a laijie name is not offered", "", text(v, R.id.user_information_name));
        assertTrue("no sex yet: 保密", ((android.widget.RadioButton) v.findViewById(R.id.user_information_default)).isChecked());
        type(v, R.id.user_information_name, "来借小七");
        click(v, R.id.user_information_send);
        assertEquals("昵称不能包含'laijie'、'来借'等字眼！", message(menu(a)));
        pick(menu(a), 0);
        // The rejected name leaves the server nickname at its initial value.
        assertEquals("laijie0071", user(phone).getString("nickname"));

        click(v, R.id.user_information_face);
        pickAndCrop(a);
        settle(2500);
        type(v, R.id.user_information_name, "小 七");
        ((android.widget.RadioButton) v.findViewById(R.id.user_information_woman)).setChecked(true);
        click(v, R.id.user_information_send);
        waitFor("profile sent", () -> a.isFinishing());
        JSONObject u = user(phone);
        assertEquals("小七", u.getString("nickname"));
        // The woman option is stored as sex "0", alongside "1" for male as seen in a6.
        assertEquals("0", u.getString("sex"));
        assertTrue(u.getString("headimg"), u.getString("headimg").contains("img/u/face" + u.getString("uid")));
        assertEquals(u.getString("headimg"), AppContext.getInstance().getUser_2().getHeadimg());
        // With nickname, sex and avatar set, the app no longer flags this user's profile as
        // needing edits.
        assertFalse(UIHelper.isNeedEditeUserInfo(main));
    }

    // ---- A8 ----

    @Test
    public void a8_settingsUpdateCacheShareLogout() {
        TestSupport.login("13700000003", "abc12345");
        meTab().findViewById(R.id.setting_set).performClick();
        SettingDetailActivity s = go(SettingDetailActivity.class);
        View v = page(s, AppSettingFragment.class);
        // Storage permissions are granted before the update check is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(v, R.id.setting_update_app);
        BottomMenuDialogFragment d = menu(s);
        // TestSupport.texts collects the dialog's texts, and one of them must say the app is
        // already up to date.
        assertTrue(TestSupport.texts(d.getView()).contains("已经是新版本了"));
        d.dismiss();
        settle(200);

        click(v, R.id.setting_clean_data);
        pick(menu(s), 0);
        waitFor("cache cleared", () -> toast().equals("缓存已清除"));

        click(v, R.id.setting_share);
        settle(200);
        boolean share = false;
        // The share sheet is found by type among the activity's top-level fragments, not by tag.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) share |= f instanceof ShareDialogFragment;
        assertTrue("share sheet shown", share);

        click(v, R.id.setting_logout);
        pick(menu(s), 0);
        assertFalse(AppContext.getInstance().isLogin());
        assertTrue(s.isFinishing());
        // A fresh Me tab shows the login prompt again, searched from the activity's content root.
        assertEquals("立即登录", text(meTab().findViewById(android.R.id.content), R.id.setting_account));
    }

    // ---- A9 ----

    @Test
    public void a9_feedbackChecksAndIsStored() {
        // Feedback is reached without logging in.
        meTab().findViewById(R.id.setting_feedback).performClick();
        SettingDetailActivity f = go(SettingDetailActivity.class);
        View v = page(f, FeedbackFragment.class);
        Store store = server().getStore();
        int before;
        synchronized (store) {
            before = store.table("feedbacks").size();
        }
        type(v, R.id.feedback_content, "太慢了");
        click(v, R.id.feedback_submit);
        // Three characters fall below the 6–200 range, so the server is not asked.
        waitFor("short text", () -> toast().equals("请输入6-200字的详细描述"));
        type(v, R.id.feedback_content, "打开列表要等很久");
        // A 10-digit phone is refused.
        type(v, R.id.feedback_phone, "1381234567");
        click(v, R.id.feedback_submit);
        waitFor("short phone", () -> toast().equals("请输入11位的手机号"));
        type(v, R.id.feedback_phone, "13812345678");
        ((CheckBox) v.findViewById(R.id.feedback_tag2)).setChecked(true);
        click(v, R.id.feedback_submit);
        BottomMenuDialogFragment d = menu(f);
        assertEquals("您的反馈我们已经收到,我们会认真评估。", message(d));
        synchronized (store) {
            java.util.List<JSONObject> all = store.table("feedbacks");
            assertEquals(before + 1, all.size());
            // The checked tag's label is appended to the text after a comma.
            assertEquals("打开列表要等很久,卡顿", all.get(all.size() - 1).getString("feedback"));
            assertEquals("13812345678", all.get(all.size() - 1).getString("phone"));
        }
        pick(d, 0);
        assertTrue(f.isFinishing());
    }

    // ---- A10 ----

    @Test
    public void a10_aboutVersionAgreementContacts() {
        meTab().findViewById(R.id.setting_us).performClick();
        SettingDetailActivity a = go(SettingDetailActivity.class);
        View v = page(a, AboutUsFragment.class);
        assertEquals("当前版本：v3.3.21", text(v, R.id.setting_version));
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each contact row copies its value to the clipboard, and each later copy replaces the
        // primary clip.
        click(v, R.id.setting_email);
        assertEquals("contact@company.example", cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(v, R.id.setting_wx);
        assertEquals("wechat_account_01", cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(v, R.id.setting_agreement);
        // The agreement row starts BrowserActivity with the server's agreement page as its url
        // extra.
        assertEquals(server().getBaseUrl() + "page/agreement", peekStarted().getStringExtra("url"));
        assertFalse(go(BrowserActivity.class).isFinishing());
    }
}
