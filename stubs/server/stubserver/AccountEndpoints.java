// Part of the server stand-in (see StubServer): the account endpoints: registering, the bank card, the static pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountEndpoints {

    private final StubServer s;

    AccountEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("check_mobilenum_isexit", this::checkMobile);
        s.endpoints.put("send_code", this::sendCode);
        s.endpoints.put("register", this::register);
        s.endpoints.put("bind_bankcard", this::bindBankcard);
        s.endpoints.put("static_page", this::staticPage);
    }

    /** Whether mobile is given and no account has it yet. */
    private boolean free(String mobile) {
        return !mobile.isEmpty() && s.findUser("mobile", mobile) == null;
    }

    /** type "mobile", param: a mobile; "0" when it is free to register. */
    JsonObject checkMobile(StubServer.Params p) {
        return free(p.get("param")) ? StubServer.ok(new JsonObject()) : StubServer.fail("该手机号已注册");
    }

    /** type "1" (registering), param: a free mobile, to which a new code is "sent". */
    JsonObject sendCode(StubServer.Params p) {
        if (!free(p.get("param"))) {
            return StubServer.fail("该手机号已注册");
        }
        s.sendSms(p.get("param"));
        return StubServer.ok(new JsonObject());
    }

    /**
     * mobile (free), pwd, code (the one send_code sent to mobile): adds a plain user with the next free id, built
     * from the data's new_user defaults; its mobile is its user name and first nickname.
     */
    JsonObject register(StubServer.Params p) {
        String mobile = p.get("mobile");
        if (!free(mobile)) {
            return StubServer.fail("该手机号已注册");
        }
        if (p.get("pwd").isEmpty()) {
            return StubServer.fail("密码不能为空");
        }
        if (!s.useSms(mobile, p.get("code"))) {
            return StubServer.fail("验证码错误");
        }
        JsonArray users = s.data.getAsJsonArray("users");
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, Integer.parseInt(StubServer.str(e.getAsJsonObject(), "id")));
        }
        JsonObject u = s.data.getAsJsonObject("new_user").deepCopy();
        u.addProperty("id", String.valueOf(id + 1));
        u.addProperty("mobile", mobile);
        u.addProperty("password", p.get("pwd"));
        u.addProperty("username", mobile);
        u.addProperty("nickname", mobile);
        users.add(u);
        return StubServer.ok(new JsonObject());
    }

    /** uid, cardholder, bankcard (both required): the card is kept on the account, where get_my_info gives it back. */
    JsonObject bindBankcard(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        if (u == null) {
            return StubServer.fail("用户不存在");
        }
        if (p.get("cardholder").trim().isEmpty() || p.get("bankcard").trim().isEmpty()) {
            return StubServer.fail("持卡人和卡号不能为空");
        }
        u.addProperty("cardholder", p.get("cardholder").trim());
        u.addProperty("bankcard", p.get("bankcard").trim());
        return StubServer.ok(new JsonObject());
    }

    /** id: the static page {title, info} of that id, as result.onerow. */
    JsonObject staticPage(StubServer.Params p) {
        JsonArray page = StubServer.filter(s.data.getAsJsonArray("static_pages"), "id", p.get("id"));
        if (p.get("id").isEmpty() || page.size() == 0) {
            return StubServer.fail("页面不存在");
        }
        JsonObject r = new JsonObject();
        r.add("onerow", StubServer.pick(page.get(0).getAsJsonObject(), "title", "info"));
        return StubServer.ok(r);
    }
}
