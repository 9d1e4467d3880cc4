/* Stand-in for the app's backend (stand-in server): userService (logins, SMS codes, account and profile changes). */
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Phone and password arrive RSA-encrypted (public key) and are decrypted here; logins answer the
 * user with uid and token encrypted with the private key. Codes the app tests: 0 wrong password or
 * code, 2 frozen account (message shown with the appeal link), 3 unknown phone, -1 nickname changed
 * less than three months ago, 513 log in again.
 */
public class UserService extends Service {
    static final long NICKNAME_WAIT_MS = 90L * 24 * 3600 * 1000;

    public UserService(Store store, Views views) {
        super(store, views);
    }

    @Override
    public String handle(String method, Req r) {
        switch (String.valueOf(method)) {
            case "doLogonPhone":
                return loginByPassword(r);
            case "doLogonCodePhone":
                return loginByCode(r);
            case "getLogonCode":
                return smsCode(r);
            case "modifyPassword":
                return modifyPassword(r);
            case "checkNickname":
                return checkNickname(r);
            case "modifyLaijieNum":
                return modifyAccount(r, false);
            case "modifyUser":
                return modifyAccount(r, true);
            case "setUserSex":
                return setSex(r);
            case "modifySignature":
                return setSignature(r);
            case "modifyNickName":
                return setNickname(r);
            case "loginAdmin":
                return loginAdmin(r);
            default:
                throw unknown(method);
        }
    }

    /** A field the app RSA-encrypts; a value that is not encrypted is taken as it is. */
    String plain(Req r, String field) {
        String v = r.str(field);
        String d = store.rsa.decrypt(v);
        return d != null ? d : v;
    }

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private void checkFrozenAccount(JSONObject u) {
        if (u.getIntValue("frozenstate") == 2) {
            throw new Reply.Fail(2, "您的账号<font color='#FF0000'>" + u.getString("account") + "</font>因违反社区规定已被冻结，如有疑问请申诉");
        }
    }

    private String answerLogin(JSONObject u) {
        checkFrozenAccount(u);
        u.put("logintime", Store.now());
        return Reply.ok(views.login(u, store.newSession(u.getString("uid"))), "登录成功");
    }

    private String loginByPassword(Req r) {
        String phone = plain(r, "phone");
        String password = plain(r, "password");
        JSONObject u = store.userByPhone(phone);
        if (u == null) throw new Reply.Fail(3, "该手机号尚未注册");
        checkFrozenAccount(u);
        if (password.isEmpty() || !password.equals(u.getString("password"))) throw Reply.fail("密码错误");
        return answerLogin(u);
    }

    private String loginByCode(Req r) {
        String phone = plain(r, "phone");
        if (!isPhone(phone)) throw Reply.fail("请输入正确的手机号");
        if (!store.useSmsCode(phone, r.str("code"))) throw Reply.fail("验证码错误");
        JSONObject u = store.userByPhone(phone);
        if (u == null) u = newUser(phone);
        return answerLogin(u);
    }

    /** A phone that logs in by code for the first time becomes a new user. */
    private JSONObject newUser(String phone) {
        String uid = store.nextId("users", "uid", 10001);
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("account", "lj" + uid);
        u.put("phone", phone);
        u.put("password", "");
        u.put("nickname", "laijie" + phone.substring(7));
        u.put("headimg", "");
        u.put("signature", "");
        u.put("sex", "");
        u.put("grade", "0");
        u.put("usertype", 0);
        u.put("usermark", 0);
        u.put("authenticationtype", 0);
        u.put("authentication", "");
        u.put("frozenstate", 0);
        u.put("createtime", Store.now());
        return store.add("users", u);
    }

    private String smsCode(Req r) {
        String phone = plain(r, "phone");
        if (!isPhone(phone)) throw Reply.fail("请输入正确的手机号");
        if ("1".equals(r.str("modifycode")) && store.userByPhone(phone) == null) throw Reply.fail("该手机号尚未注册");
        store.newSmsCode(phone);
        return Reply.ok(new JSONObject(), "短信已发出，请注意查收！");
    }

    private String modifyPassword(Req r) {
        String phone = plain(r, "phone");
        String password = plain(r, "password");
        JSONObject u = store.userByPhone(phone);
        if (u == null) throw Reply.fail("该手机号尚未注册");
        if (password.length() < 6 || password.length() > 20) throw Reply.fail("密码长度为6-20位");
        if (!store.useSmsCode(phone, r.str("code"))) throw Reply.fail("验证码错误");
        u.put("password", password);
        store.dropSessions(u.getString("uid"));
        return Reply.ok(views.login(u, store.newSession(u.getString("uid"))), "密码修改成功");
    }

    private String checkNickname(Req r) {
        JSONObject u = r.needUser();
        long last = Store.millis(u.getString("nicknametime"));
        if (last > 0 && System.currentTimeMillis() - last < NICKNAME_WAIT_MS) {
            throw new Reply.Fail(-1, "修改成功后需等待三个月才能修改");
        }
        return Reply.ok(new JSONObject());
    }

    /** modifyLaijieNum sets the laijie number; modifyUser sets it with a password. */
    private String modifyAccount(Req r, boolean withPassword) {
        JSONObject u = r.user();
        if (u == null) u = store.userByPhone(plain(r, "phone"));
        if (u == null) throw new Reply.Fail(Reply.LOGIN, "登录状态已失效,请重新登录");
        String account = r.str("account");
        if (!account.matches("[A-Za-z0-9_]{6,20}")) throw Reply.fail("来借号为6-20位字母、数字或下划线");
        JSONObject other = store.userByAccount(account);
        if (other != null && other != u) throw Reply.fail("该来借号已被使用");
        if (withPassword) {
            String password = plain(r, "password");
            if (password.length() < 6 || password.length() > 20) throw Reply.fail("密码长度为6-20位");
            u.put("password", password);
        }
        u.put("account", account);
        return Reply.ok(views.login(u, store.newSession(u.getString("uid"))), "修改成功");
    }

    /** UserUpdateInfo: frozen state 1 keeps the profile unchanged. */
    static JSONObject updateInfo(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("frozenstate", String.valueOf(u.getIntValue("frozenstate")));
        o.put("nickname", u.getString("nickname"));
        o.put("headimg", u.getString("headimg"));
        o.put("signature", u.getString("signature"));
        o.put("sex", u.getString("sex"));
        return o;
    }

    static final String FROZEN_MESSAGE = "您的资料已被冻结，暂时不能修改";

    private String setSex(Req r) {
        JSONObject u = r.needUser();
        String sex = r.str("sex");
        if (!sex.isEmpty() && !sex.equals("0") && !sex.equals("1")) throw Reply.fail("性别错误"); // "" = 保密
        if (u.getIntValue("frozenstate") == 1) return Reply.ok(updateInfo(u), FROZEN_MESSAGE);
        u.put("sex", sex);
        return Reply.ok(updateInfo(u), "修改成功");
    }

    private String setSignature(Req r) {
        JSONObject u = r.needUser();
        String signature = r.str("signature");
        if (signature.length() > 50) throw Reply.fail("签名最多50个字");
        if (u.getIntValue("frozenstate") == 1) return Reply.ok(updateInfo(u), FROZEN_MESSAGE);
        u.put("signature", signature);
        return Reply.ok(updateInfo(u), "已修改");
    }

    private String setNickname(Req r) {
        JSONObject u = r.needUser();
        String nickname = r.str("nickname");
        if (nickname.isEmpty() || nickname.length() > 10) throw Reply.fail("昵称为1-10个字");
        for (JSONObject other : store.table("users")) {
            if (other != u && nickname.equals(other.getString("nickname"))) throw Reply.fail("该昵称已被使用");
        }
        if (u.getIntValue("frozenstate") == 1) return Reply.ok(updateInfo(u), FROZEN_MESSAGE);
        u.put("nickname", nickname);
        u.put("nicknametime", Store.now());
        return Reply.ok(updateInfo(u), "修改成功");
    }

    /** Administrator sign-in, against the admins of the seed. */
    private String loginAdmin(Req r) {
        JSONObject a = store.find("admins", "loginname", r.str("loginname"));
        if (a == null || !a.getString("password").equals(r.str("password"))) throw Reply.fail("用户名或密码错误");
        JSONObject o = new JSONObject(true);
        o.put("loginname", a.getString("loginname"));
        o.put("name", a.getString("name"));
        return Reply.ok(o, "登录成功");
    }
}
