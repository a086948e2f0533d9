// Part of the server stand-in (see StubServer): the endpoints of the me tab: profile, points, my collections, notifications, messages, applications.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

final class MeEndpoints {

    /** The profile fields that set_my_info takes, from any screen (user, coach, venue); others are left alone. */
    private static final List<String> PROFILE = java.util.Arrays.asList("headimg", "nickname", "sex", "age",
            "province", "city", "area", "address", "m_signature", "m_exercise", "m_exerciseplan", "m_album",
            "m_exerciseequip", "cp_contactphone", "c_myproject", "c_mytime");

    private final StubServer s;

    MeEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("set_my_info", this::setMyInfo);
        s.endpoints.put("upload_image", this::uploadImage);
        s.endpoints.put("point_list", this::pointList);
        s.endpoints.put("colse_push", this::colsePush);
        s.endpoints.put("my_student", this::myStudent);
        s.endpoints.put("apply_vip", this::applyVip);
    }

    /**
     * uid, data: a JSON object of profile fields (those in PROFILE; a field left out stays as it is), kept on
     * the account, where get_my_info gives them back. A nickname sent must not be empty.
     */
    JsonObject setMyInfo(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(p.get("data")).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return fail("资料格式错误");
        }
        if (data.has("nickname") && str(data, "nickname").trim().isEmpty()) {
            return fail("昵称不能为空");
        }
        for (String key : PROFILE) {
            if (data.has(key)) {
                u.add(key, data.get(key));
            }
        }
        return ok(new JsonObject());
    }

    /** file: a picture, kept by the stand-in and served at the path it answers as top-level filePath. */
    JsonObject uploadImage(StubServer.Params p) {
        byte[] file = p.files.get("file");
        if (file == null || file.length == 0) {
            return fail("请选择图片");
        }
        String name = p.fileNames.get("file");
        String path = "/html/uploads/image/" + (s.uploads.size() + 1) + name.substring(Math.max(0, name.lastIndexOf('.')));
        s.uploads.put(path, file);
        JsonObject r = ok(new JsonObject());
        r.addProperty("filePath", path);
        return r;
    }

    /** uid: that user's points {type (1..6), number, addtime}, the newest first, 10 a page. */
    JsonObject pointList(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        List<JsonElement> rows = new ArrayList<>();
        filter(s.data.getAsJsonArray("points"), "uid", p.get("uid")).forEach(rows::add);
        rows.sort((a, b) -> Long.compare(Long.parseLong(str(b.getAsJsonObject(), "addtime")),
                Long.parseLong(str(a.getAsJsonObject(), "addtime"))));
        JsonArray sorted = new JsonArray();
        rows.forEach(sorted::add);
        return ok(paged(sorted, p, 10));
    }

    /** uid: closes the pushes sent to that user so far: its notifications are gone from notification and unread_num. */
    JsonObject colsePush(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        JsonArray notifications = s.data.getAsJsonArray("notifications");
        for (JsonElement e : filter(notifications, "uid", p.get("uid"))) {
            notifications.remove(e);
        }
        return ok(new JsonObject());
    }

    /**
     * uid (a coach or venue): its students, the users with a paid order (status "2") of it, each once, in the
     * rows of consult_list, 10 a page.
     */
    JsonObject myStudent(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        JsonArray rows = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : filter(filter(s.data.getAsJsonArray("orders"), "cuid", p.get("uid")), "status", "2")) {
            String student = str(e.getAsJsonObject(), "uid");
            if (!seen.contains(student)) {
                seen.add(student);
                JsonArray consult = filter(filter(s.data.getAsJsonArray("consults"), "uid", p.get("uid")), "cuid", student);
                rows.add(s.consultRow(s.findUser("id", student),
                        consult.size() == 0 ? "0" : str(consult.get(0).getAsJsonObject(), "message")));
            }
        }
        return ok(paged(rows, p, 10));
    }

    /**
     * uid applies as a coach (ctype "c": c_type a sport project, c_name, c_age, c_stature, c_weight, c_sex, c_exp,
     * c_site, c_intro, c_identitycard an ID number, c_certificate, c_pic, c_identityimg) or as a venue (ctype
     * "p": projectid a sport project or "0" for all sports, p_site, p_name, p_feature, p_certificate, p_pic), with
     * bankcard (16 to 19 digits); the pictures are JSON arrays of uploaded paths. The application is kept on the
     * account as apply (status "0": waiting for review); code "-1" when the account already applied or is a coach
     * or venue.
     */
    JsonObject applyVip(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        String ctype = p.get("ctype");
        boolean coach = ctype.equals("c");
        if (u == null) {
            return fail("用户不存在");
        }
        if (u.has("apply") || !str(u, "type").equals("u")) {
            JsonObject r = fail("您已提交过申请");
            r.addProperty("code", "-1");
            return r;
        }
        if (!coach && !ctype.equals("p")) {
            return fail("申请类型错误");
        }
        String project = p.get(coach ? "c_type" : "projectid");
        if (filter(s.data.getAsJsonArray("projects"), "id", project).size() == 0 && !(project.equals("0") && !coach)) {
            return fail("请选择项目");
        }
        String[] texts = coach ? new String[] { "c_name", "c_age", "c_stature", "c_weight", "c_sex", "c_exp", "c_site", "c_intro" }
                : new String[] { "p_site", "p_name", "p_feature" };
        String[] pictures = coach ? new String[] { "c_certificate", "c_pic", "c_identityimg" }
                : new String[] { "p_certificate", "p_pic" };
        JsonObject apply = new JsonObject();
        for (String key : texts) {
            if (p.get(key).trim().isEmpty()) {
                return fail("请填写完整的申请资料");
            }
            apply.addProperty(key, p.get(key).trim());
        }
        for (String key : pictures) {
            if (!uploaded(p.get(key))) {
                return fail("请上传图片");
            }
            apply.addProperty(key, p.get(key));
        }
        if (!p.get("bankcard").matches("\\d{16,19}")) {
            return fail("银行卡号格式错误");
        }
        if (coach && !p.get("c_identitycard").matches("\\d{17}[\\dXx]")) {
            return fail("身份证号格式错误");
        }
        apply.addProperty("ctype", ctype);
        apply.addProperty(coach ? "c_type" : "projectid", project);
        apply.addProperty("bankcard", p.get("bankcard"));
        if (coach) {
            apply.addProperty("c_identitycard", p.get("c_identitycard"));
        }
        apply.addProperty("status", "0");
        apply.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        u.add("apply", apply);
        return ok(new JsonObject());
    }

    /** Whether json is a JSON array of one or more paths that upload_image gave out. */
    private boolean uploaded(String json) {
        JsonArray paths;
        try {
            paths = JsonParser.parseString(json).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return false;
        }
        for (JsonElement path : paths) {
            if (!s.uploads.containsKey(path.getAsString())) {
                return false;
            }
        }
        return paths.size() > 0;
    }
}
