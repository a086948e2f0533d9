// Part of the server stand-in (see StubServer): the endpoints of booking and paying: orders, vouchers, bookings.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.first;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * The coach and venue orders are the rows of "orders" (see StubServer.newOrder; add_coach_order, order_detail
 * and wx_pay are in StubServer); the vouchers those of "coupons" and "user_coupons" (see EventEndpoints).
 */
final class BookingEndpoints {

    private final StubServer s;

    BookingEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("add_venue_order", this::addVenueOrder);
        s.endpoints.put("my_order", this::myOrder);
        s.endpoints.put("cancle_order", this::cancleOrder);
        s.endpoints.put("my_reserve", this::myReserve);
        s.endpoints.put("get_coupon", this::getCoupon);
        s.endpoints.put("receive_coupon", this::receiveCoupon);
        s.endpoints.put("my_coupon", this::myCoupon);
    }

    /**
     * uid books sessions of placeid's project of sport pid: project = JSON text [{number: the court, starttime
     * (secs), ...}], each a free session (FindingEndpoints.sessions), at the session's price, less the voucher
     * cashsn (optional). The new order is unpaid. Answers the order id.
     */
    JsonObject addVenueOrder(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        JsonObject venue = s.findUser("id", p.get("placeid"));
        JsonObject project = first(filter(s.data.getAsJsonArray("venue_projects"), "uid", p.get("placeid")), "pid", p.get("pid"));
        if (u == null) {
            return fail("请先登录");
        }
        if (venue == null || project == null) {
            return fail("场馆项目不存在");
        }
        JsonArray picked;
        try {
            picked = JsonParser.parseString(p.get("project")).getAsJsonArray();
        } catch (RuntimeException e) {
            picked = new JsonArray();
        }
        if (picked.size() == 0) {
            return fail("请选择场次");
        }
        JsonArray week = FindingEndpoints.sessions(s, project);
        JsonArray place = new JsonArray();
        double total = 0;
        for (JsonElement e : picked) {
            JsonObject b = e.getAsJsonObject();
            JsonObject cell = FindingEndpoints.session(week, str(b, "starttime"), str(b, "number"));
            if (cell == null || !str(cell, "type").equals("true")) {
                return fail("场次已被预订");
            }
            cell.addProperty("type", "false");
            JsonObject row = new JsonObject();
            row.addProperty("p_number", str(b, "number"));
            row.addProperty("p_starttime", str(b, "starttime"));
            row.addProperty("p_endtime", String.valueOf(Long.parseLong(str(b, "starttime")) + 3600));
            row.add("price", cell.get("money"));
            place.add(row);
            total += Double.parseDouble(str(cell, "money"));
        }
        Double cash = EventEndpoints.useVoucher(s, p, str(venue, "city"), total);
        if (cash == null) {
            return fail("代金券不可用");
        }
        JsonObject o = s.newOrder("p", u, venue, str(project, "pid"), total, cash, p.get("cashsn"));
        o.addProperty("nickname", str(u, "nickname").isEmpty() ? str(u, "mobile") : str(u, "nickname"));
        o.addProperty("addres", str(venue, "address"));
        o.addProperty("duration", String.valueOf(place.size()));
        o.addProperty("reservetime", new java.text.SimpleDateFormat("yyyy-M-d")
                .format(new java.util.Date(Long.parseLong(str(place.get(0).getAsJsonObject(), "p_starttime")) * 1000)));
        o.addProperty("standard", str(project, "oprice"));
        o.add("place_info", place);
        return ok(new JsonPrimitive(str(o, "orderid")));
    }

    /** uid's orders (of type "c" or "p" when given), newest first (the one made last first); null when there is no such user. */
    private JsonArray orders(StubServer.Params p, String type) {
        if (s.findUser("id", p.get("uid")) == null) {
            return null;
        }
        JsonArray mine = filter(filter(s.data.getAsJsonArray("orders"), "uid", p.get("uid")), "type", type);
        JsonArray lastFirst = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            lastFirst.add(mine.get(i));
        }
        return StubServer.sortBy(lastFirst, "addtime", true);
    }

    /** The keys of order o, with the uid, nickname and mobile of its coach or venue. */
    private JsonObject row(JsonObject o, String... keys) {
        JsonObject row = pick(o, keys);
        JsonObject other = s.findUser("id", str(o, "cuid"));
        row.add("uid", other.get("id"));
        row.add("nickname", other.get("nickname"));
        row.add("mobile", other.get("mobile"));
        return row;
    }

    /** uid's coach and venue orders of status ("1" unpaid, "2" paid, "3" cancelled), newest first, 10 a page; finalprice as total. */
    JsonObject myOrder(StubServer.Params p) {
        JsonArray orders = orders(p, "");
        if (orders == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(orders, "status", p.get("status"))) {
            JsonObject row = row(e.getAsJsonObject(), "type", "orderid", "status", "addtime", "projectname", "duration");
            row.add("total", e.getAsJsonObject().get("finalprice"));
            rows.add(row);
        }
        return ok(paged(rows, p, 10));
    }

    /** uid cancels its unpaid coach or venue order orderid: its sessions and voucher are free again. */
    JsonObject cancleOrder(StubServer.Params p) {
        JsonArray orders = orders(p, "");
        JsonObject o = orders == null ? null : first(orders, "orderid", p.get("orderid"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (!str(o, "status").equals("1")) {
            return fail("订单不是待支付状态");
        }
        o.addProperty("status", "3");
        EventEndpoints.freeVoucher(s, str(o, "cashsn"));
        return ok(null);
    }

    /**
     * uid's bookings of coaches (ctype "c") or venues ("p"), newest first, 10 a page: each order's status,
     * finalprice, addtime, its sport as project, orderinfo {duration}, the coach or venue as cp_id.
     */
    JsonObject myReserve(StubServer.Params p) {
        JsonArray orders = orders(p, p.get("ctype"));
        if (orders == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            JsonObject row = row(o, "status", "finalprice", "addtime");
            row.add("cp_id", o.get("cuid"));
            row.add("project", o.get("pid"));
            row.add("orderinfo", pick(o, "duration"));
            rows.add(row);
        }
        return ok(paged(rows, p, 10));
    }

    /** The vouchers uid has taken of coupon cid. */
    private JsonArray taken(String uid, String cid) {
        return filter(filter(s.data.getAsJsonArray("user_coupons"), "uid", uid), "cid", cid);
    }

    /**
     * The vouchers on offer in city (and in every city) that have not ended, 10 a page; record "1" on those
     * that uid has taken. sum: how many are left to take.
     */
    JsonObject getCoupon(StubServer.Params p) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("coupons")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (EventEndpoints.inCity(row, p.get("city")) && now <= Long.parseLong(str(row, "enddate"))) {
                boolean took = !p.get("uid").isEmpty() && taken(p.get("uid"), str(row, "id")).size() > 0;
                row.addProperty("record", took ? "1" : "0");
                rows.add(row);
            }
        }
        return ok(paged(rows, p, 10));
    }

    /** uid takes a voucher of coupon cid: one each, while it is on offer and some are left. */
    JsonObject receiveCoupon(StubServer.Params p) {
        JsonObject c = first(s.data.getAsJsonArray("coupons"), "id", p.get("cid"));
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        if (c == null || System.currentTimeMillis() / 1000 > Long.parseLong(str(c, "enddate"))) {
            return fail("代金券不存在");
        }
        if (taken(p.get("uid"), p.get("cid")).size() > 0) {
            return fail("您已领取过该代金券");
        }
        int left = Integer.parseInt(str(c, "sum"));
        if (left < 1) {
            return fail("代金券已领完");
        }
        c.addProperty("sum", String.valueOf(left - 1));
        JsonObject t = new JsonObject();
        t.addProperty("sn", "C" + p.get("uid") + "-" + p.get("cid"));
        t.addProperty("uid", p.get("uid"));
        t.addProperty("cid", p.get("cid"));
        t.addProperty("used", "0");
        s.data.getAsJsonArray("user_coupons").add(t);
        JsonObject r = ok(null);
        r.addProperty("message", "领取成功");
        return r;
    }

    /** The vouchers uid has taken that serve city, 10 a page: each its coupon's fields, type "1" unused, "0" used. */
    JsonObject myCoupon(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.data.getAsJsonArray("user_coupons"), "uid", p.get("uid"))) {
            JsonObject row = first(s.data.getAsJsonArray("coupons"), "id", str(e.getAsJsonObject(), "cid")).deepCopy();
            if (EventEndpoints.inCity(row, p.get("city"))) {
                row.addProperty("type", str(e.getAsJsonObject(), "used").equals("1") ? "0" : "1");
                rows.add(row);
            }
        }
        return ok(paged(rows, p, 10));
    }
}
