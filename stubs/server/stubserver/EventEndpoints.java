// Part of the server stand-in (see StubServer): the endpoints of the events: detail, signing up, event orders.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class EventEndpoints {

    private final StubServer s;

    EventEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("activity_detail", this::activityDetail);
        s.endpoints.put("add_activity_order", this::addActivityOrder);
        s.endpoints.put("activity_order", this::activityOrder);
        s.endpoints.put("cancle_activity_order", this::cancleActivityOrder);
        s.endpoints.put("usable_voucher", this::usableVoucher);
    }

    /** The event aid {info (HTML), title, price, startdate, enddate, href, lnnum: signed up, maxnum: places}, or null. */
    private JsonObject activity(String aid) {
        JsonArray found = filter(s.data.getAsJsonArray("activities"), "id", aid);
        return aid.isEmpty() || found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    JsonObject activityDetail(StubServer.Params p) {
        JsonObject a = activity(p.get("aid"));
        return a == null ? fail("活动不存在") : ok(a);
    }

    /**
     * uid signs up for activityid, open now and not full, at its price less the voucher cashsn (optional: the
     * user's own, unused, in date, the event's price at least its minimum), which is then used. The order
     * (in activity_orders) is unpaid (status "1"). Answers the order id.
     */
    JsonObject addActivityOrder(StubServer.Params p) {
        JsonObject a = activity(p.get("activityid"));
        long now = System.currentTimeMillis() / 1000;
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        if (a == null) {
            return fail("活动不存在");
        }
        if (now < Long.parseLong(str(a, "startdate")) || now > Long.parseLong(str(a, "enddate"))) {
            return fail("活动不在报名时间内");
        }
        int signed = Integer.parseInt(str(a, "lnnum"));
        if (signed >= Integer.parseInt(str(a, "maxnum"))) {
            return fail("活动名额已满");
        }
        double price = Double.parseDouble(str(a, "price"));
        Double cash = useVoucher(s, p, str(a, "cityid"), price);
        if (cash == null) {
            return fail("代金券不可用");
        }
        JsonArray orders = s.data.getAsJsonArray("activity_orders");
        String id = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + "A" + (orders.size() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        o.addProperty("uid", p.get("uid"));
        o.addProperty("activityid", str(a, "id"));
        o.addProperty("cash", String.format("%.2f", cash));
        o.addProperty("cashsn", p.get("cashsn"));
        o.addProperty("finalprice", String.format("%.2f", price - cash));
        o.addProperty("status", "1");
        o.addProperty("addtime", String.valueOf(now));
        orders.add(o);
        a.addProperty("lnnum", String.valueOf(signed + 1));
        return ok(new JsonPrimitive(id));
    }

    /** uid's event orders of status ("1" unpaid, "2" paid, "3" cancelled), newest first, 10 a page, with their event's title and dates. */
    JsonObject activityOrder(StubServer.Params p) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : filter(s.data.getAsJsonArray("activity_orders"), "uid", p.get("uid"))) {
            JsonObject o = e.getAsJsonObject();
            if (!p.get("uid").isEmpty() && str(o, "status").equals(p.get("status"))) {
                JsonObject row = o.deepCopy();
                JsonObject a = activity(str(o, "activityid"));
                row.add("title", a.get("title"));
                row.add("startdate", a.get("startdate"));
                row.add("enddate", a.get("enddate"));
                list.add(0, row);
            }
        }
        list.sort((x, y) -> Long.compare(Long.parseLong(str(y, "addtime")), Long.parseLong(str(x, "addtime"))));
        JsonArray rows = new JsonArray();
        list.forEach(rows::add);
        return ok(StubServer.paged(rows, p, 10));
    }

    /** uid cancels its unpaid event order orderid: the place and the voucher are freed. */
    JsonObject cancleActivityOrder(StubServer.Params p) {
        JsonObject o = s.payFindOrder(p.get("orderid"));
        if (o == null || !str(o, "uid").equals(p.get("uid")) || str(o, "activityid").isEmpty()) {
            return fail("订单不存在");
        }
        if (!str(o, "status").equals("1")) {
            return fail("订单不是待支付状态");
        }
        o.addProperty("status", "3");
        JsonObject a = activity(str(o, "activityid"));
        a.addProperty("lnnum", String.valueOf(Integer.parseInt(str(a, "lnnum")) - 1));
        freeVoucher(s, str(o, "cashsn"));
        return ok(new JsonObject());
    }

    // The vouchers: "coupons" are those offered {id, cityid ("" = every city), city, sites (names shown), minprice
    // (face value), maxprice (minimum order total), startdate, enddate, message, sum (left to take)};
    // "user_coupons" are those each user took {sn (the voucher's serial, cashsn), uid, cid (the coupon), used "0"/"1"}.

    /** The voucher sn as uid may use it now: its coupon's fields, the taken row under "taken"; null if not. */
    static JsonObject voucher(StubServer s, String sn, String uid, long now) {
        for (JsonElement e : filter(s.data.getAsJsonArray("user_coupons"), "uid", uid)) {
            JsonObject t = e.getAsJsonObject();
            JsonObject c = filter(s.data.getAsJsonArray("coupons"), "id", str(t, "cid")).get(0).getAsJsonObject();
            if (!uid.isEmpty() && str(t, "sn").equals(sn) && str(t, "used").equals("0")
                    && now >= Long.parseLong(str(c, "startdate")) && now <= Long.parseLong(str(c, "enddate"))) {
                JsonObject v = c.deepCopy();
                v.addProperty("id", sn);
                v.add("taken", t);
                return v;
            }
        }
        return null;
    }

    /**
     * The amount that p's voucher cashsn (when sent) takes off an order of uid of price in city cityid, the
     * voucher then used; 0 without one; null when uid may not use it there for that price (see voucher).
     */
    static Double useVoucher(StubServer s, StubServer.Params p, String cityid, double price) {
        if (!p.has("cashsn")) {
            return 0.0;
        }
        JsonObject taken = voucher(s, p.get("cashsn"), p.get("uid"), System.currentTimeMillis() / 1000);
        if (taken == null || !inCity(taken, cityid) || price < Double.parseDouble(str(taken, "maxprice"))) {
            return null;
        }
        taken.getAsJsonObject("taken").addProperty("used", "1");
        return Math.min(price, Double.parseDouble(str(taken, "minprice")));
    }

    /** The voucher sn (if any: "" is none) of a cancelled order is unused again. */
    static void freeVoucher(StubServer s, String sn) {
        for (JsonElement e : sn.isEmpty() ? new JsonArray() : filter(s.data.getAsJsonArray("user_coupons"), "sn", sn)) {
            e.getAsJsonObject().addProperty("used", "0");
        }
    }

    /** Whether the voucher v serves city cityid. */
    static boolean inCity(JsonObject v, String cityid) {
        return str(v, "cityid").isEmpty() || str(v, "cityid").equals(cityid);
    }

    /** uid's unused vouchers in date for city cityid, 10 a page, each with its serial as id. */
    JsonObject usableVoucher(StubServer.Params p) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.data.getAsJsonArray("user_coupons"), "uid", p.get("uid"))) {
            JsonObject v = voucher(s, str(e.getAsJsonObject(), "sn"), p.get("uid"), now);
            if (v != null && inCity(v, p.get("cityid"))) {
                v.remove("taken");
                rows.add(v);
            }
        }
        return ok(StubServer.paged(rows, p, 10));
    }
}
