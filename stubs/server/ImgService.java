/* Stand-in for the app's backend (stand-in server): imgService, the multipart profile upload (avatar, nickname, sex). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The uploaded picture is kept in memory and served under img/; the user's headimg points at it.
 * Answers the user with its frozen state (UserUpdateInfo / User fields).
 */
public class ImgService extends Service {
    private final Map<String, byte[]> images;

    public ImgService(Store store, Views views, Map<String, byte[]> images) {
        super(store, views);
        this.images = images;
    }

    /** Keeps an upload and returns its URL. */
    static String keep(Store store, Map<String, byte[]> images, String prefix, Req.Upload f) {
        String ext = f.fileName != null && f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.')) : ".jpg";
        String name;
        synchronized (images) {
            name = "u/" + prefix + "_" + (images.size() + 1) + ext;
            images.put(name, f.bytes);
        }
        return store.baseUrl + "img/" + name;
    }

    @Override
    public String handle(String method, Req r) {
        JSONObject u = r.needUser();
        JSONObject result = views.user(u, u);
        if (u.getIntValue("frozenstate") != 0) {
            result.putAll(UserService.updateInfo(u));
            return Reply.ok(result, UserService.FROZEN_MESSAGE);
        }
        String nickname = r.str("nickname");
        if (!nickname.isEmpty()) {
            if (nickname.length() > 10) throw Reply.fail("昵称为1-10个字");
            for (JSONObject other : store.table("users")) {
                if (other != u && nickname.equals(other.getString("nickname"))) throw Reply.fail("该昵称已被使用");
            }
            u.put("nickname", nickname);
        }
        String sex = r.str("sex");
        if (sex.equals("0") || sex.equals("1")) u.put("sex", sex);
        for (Req.Upload f : r.files) {
            if (f.bytes.length == 0) continue;
            u.put("headimg", keep(store, images, "face" + u.getString("uid"), f));
            break;
        }
        result = views.user(u, u);
        result.putAll(UserService.updateInfo(u));
        return Reply.ok(result, r.files.isEmpty() ? "修改成功" : "头像上传成功");
    }
}
