// Part of the server stand-in (see StubServer): the endpoints of the coach and venue side: dashboard, profile, courses, venue projects, incoming orders, income.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.first;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.sortBy;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SideEndpoints {

    /** The fields of a coach's course, or of a venue project's course, that add_course and edit_course take from data. */
    static final List<String> COURSE = Arrays.asList("price", "oprice", "signature", "province", "city", "area",
            "c_advantage", "c_course", "imgs", "p_service", "p_feature", "p_facilities", "p_address");

    private final StubServer s;

    SideEndpoints(StubServer s) {
        this.s = s;
        datesFromToday();
        s.endpoints.put("order_today", this::orderToday);
        s.endpoints.put("today_income", this::todayIncome);
        s.endpoints.put("side_order", this::sideOrder);
        // unread_num also counts a coach's or venue's new orders (cmy); opening an order's detail, its coach or
        // venue has seen it.
        StubServer.Endpoint unread = s.endpoints.get("unread_num");
        s.endpoints.put("unread_num", p -> {
            JsonObject r = unread.handle(p);
            if (r.has("result")) {
                r.getAsJsonObject("result").addProperty("cmy", sideOrders(p.get("uid"), "new").size());
            }
            return r;
        });
        StubServer.Endpoint detail = s.endpoints.get("order_detail");
        s.endpoints.put("order_detail", p -> {
            JsonObject r = detail.handle(p);
            JsonObject o = s.payFindOrder(p.get("orderid"));
            if ("0".equals(str(r, "code")) && str(o, "cuid").equals(p.get("uid"))) {
                o.addProperty("seen", "1");
            }
            return r;
        });
        s.endpoints.put("confirm_reflect", this::confirmReflect);
        s.endpoints.put("reflect", this::reflect);
        s.endpoints.put("my_reflect", this::myReflect);
        s.endpoints.put("add_course", this::addCourse);
        s.endpoints.put("edit_course", this::editCourse);
        s.endpoints.put("get_venue_service_project", p -> ok(s.data.getAsJsonArray("venue_services")));
        s.endpoints.put("add_venue_project", this::addVenueProject);
        s.endpoints.put("edit_venue_project", this::editVenueProject);
        s.endpoints.put("delete_venue", this::deleteVenue);
    }

    /**
     * The seeded orders of the side (orderid "S...") give their times as days from today: ago, the days before
     * today they were made (addtime, the start of that day), ahead, the days after today they were booked for
     * (reservetime, "yyyy-M-d").
     */
    private void datesFromToday() {
        for (JsonElement e : s.data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ago")) {
                LocalDate made = LocalDate.now().minusDays(o.remove("ago").getAsLong());
                o.addProperty("addtime", String.valueOf(made.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
                LocalDate booked = LocalDate.now().plusDays(o.remove("ahead").getAsLong());
                o.addProperty("reservetime", booked.getYear() + "-" + booked.getMonthValue() + "-" + booked.getDayOfMonth());
            }
        }
    }

    /** The day of the order's addtime (secs). */
    private static LocalDate made(JsonObject o) {
        return Instant.ofEpochSecond(Long.parseLong(str(o, "addtime"))).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether the order is unpaid or paid (not cancelled) and booked for today or later (reservetime "yyyy-M-d", else the day it was made). */
    private static boolean coming(JsonObject o) {
        Matcher day = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(str(o, "reservetime"));
        LocalDate booked = day.find() ? LocalDate.of(Integer.parseInt(day.group(1)), Integer.parseInt(day.group(2)),
                Integer.parseInt(day.group(3))) : made(o);
        return str(o, "status").matches("[12]") && !booked.isBefore(LocalDate.now());
    }

    /**
     * The orders of the coach or venue uid (their cuid), the newest first: action "new" those coming (see
     * coming) that it has not opened yet, "current" those coming, "history" the others.
     */
    private JsonArray sideOrders(String uid, String action) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(s.data.getAsJsonArray("orders"), "cuid", uid), "addtime", true)) {
            JsonObject o = e.getAsJsonObject();
            if (action.equals("history") != coming(o) && !(action.equals("new") && o.has("seen"))) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** uid (a coach or venue) and action (new, current, history): its orders {type, orderid, addtime, nickname, status, mobile and uid of the booker}, 10 a page. */
    JsonObject sideOrder(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null || !p.get("action").matches("new|current|history")) {
            return fail("参数错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sideOrders(p.get("uid"), p.get("action"))) {
            JsonObject o = e.getAsJsonObject();
            JsonObject row = StubServer.pick(o, "type", "orderid", "addtime", "nickname", "status", "uid");
            row.add("mobile", s.findUser("id", str(o, "uid")).get("mobile"));
            rows.add(row);
        }
        return ok(paged(rows, p, 10));
    }

    /** The orders made today of the coach or venue uid that are not cancelled. */
    private JsonArray today(String uid) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : filter(s.data.getAsJsonArray("orders"), "cuid", uid)) {
            JsonObject o = e.getAsJsonObject();
            if (made(o).equals(LocalDate.now()) && str(o, "status").matches("[12]")) {
                rows.add(o);
            }
        }
        return rows;
    }

    /** uid: the number of its orders made today (see today), as the result itself. */
    JsonObject orderToday(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        return ok(new JsonPrimitive(String.valueOf(today(p.get("uid")).size())));
    }

    /** uid: what its orders made today and paid (status "2") come to, as the result itself. */
    JsonObject todayIncome(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        double sum = 0;
        for (JsonElement e : filter(today(p.get("uid")), "status", "2")) {
            sum += Double.parseDouble(str(e.getAsJsonObject(), "finalprice"));
        }
        return ok(new JsonPrimitive(String.format("%.2f", sum)));
    }

    /** uid: its income, total (all it earned) and total_available (what it may withdraw). */
    JsonObject confirmReflect(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        return u == null ? fail("用户不存在") : ok(StubServer.pick(u, "total", "total_available"));
    }

    /**
     * uid withdraws money (yuan, up to 2 decimals) to its bound bank card: at most its total_available, which
     * goes down by it, while total_freeze goes up until the bank has paid. "reflects" keeps each withdrawal
     * {id, uid, amount, balance: what is left available, addtime (secs)}.
     */
    JsonObject reflect(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (str(u, "bankcard").isEmpty()) {
            return fail("请先绑定银行卡");
        }
        if (!p.get("money").matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(p.get("money")) <= 0) {
            return fail("提现金额无效");
        }
        double money = Double.parseDouble(p.get("money"));
        double available = Double.parseDouble(str(u, "total_available"));
        if (money > available) {
            return fail("提现金额超过可提现金额");
        }
        u.addProperty("total_available", String.format("%.2f", available - money));
        u.addProperty("total_freeze", String.format("%.2f", Double.parseDouble(str(u, "total_freeze")) + money));
        JsonArray reflects = s.data.getAsJsonArray("reflects");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(reflects));
        r.addProperty("uid", str(u, "id"));
        r.addProperty("amount", String.format("%.2f", money));
        r.add("balance", u.get("total_available"));
        r.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        reflects.add(r);
        return ok(new JsonObject());
    }

    /** uid: its withdrawals, the latest first, as inforow. */
    JsonObject myReflect(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("用户不存在");
        }
        JsonObject r = new JsonObject();
        r.add("inforow", sortBy(filter(s.data.getAsJsonArray("reflects"), "uid", p.get("uid")), "id", true));
        return ok(r);
    }

    /**
     * The course of the coach uid, or of the venue uid's project pid (its id in venue_projects), made from data
     * (the fields in COURSE; imgs a JSON array of picture paths, kept as its text; a coach's c_mytime goes to
     * his account): one a coach or project, with a price.
     */
    JsonObject addCourse(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        JsonArray courses = s.data.getAsJsonArray("courses");
        boolean venue = u != null && str(u, "type").equals("p");
        if (u == null || !(venue || str(u, "type").equals("c"))) {
            return fail("您不是教练或场馆");
        }
        if (venue && first(filter(s.data.getAsJsonArray("venue_projects"), "uid", p.get("uid")), "id", p.get("pid")) == null) {
            return fail("场馆项目不存在");
        }
        if (filter(filter(courses, "uid", p.get("uid")), "pid", venue ? p.get("pid") : "").size() > 0) {
            return fail("课程已存在");
        }
        JsonObject course = new JsonObject();
        course.addProperty("id", nextId(courses));
        course.addProperty("uid", p.get("uid"));
        if (venue) {
            course.addProperty("pid", p.get("pid"));
        }
        String refused = setCourse(course, u, p.get("data"));
        if (refused != null) {
            return fail(refused);
        }
        courses.add(course);
        return ok(new JsonObject());
    }

    /** id: a course of uid, whose fields sent in data (see addCourse) are changed. */
    JsonObject editCourse(StubServer.Params p) {
        JsonObject course = first(filter(s.data.getAsJsonArray("courses"), "uid", p.get("uid")), "id", p.get("id"));
        if (p.get("uid").isEmpty() || course == null) {
            return fail("课程不存在");
        }
        String refused = setCourse(course, s.findUser("id", p.get("uid")), p.get("data"));
        return refused == null ? ok(new JsonObject()) : fail(refused);
    }

    /**
     * Sets the fields of course that data (JSON) has, and a coach's free hours (c_mytime) on his account (u);
     * the reason when they are refused, else null.
     */
    private static String setCourse(JsonObject course, JsonObject u, String data) {
        JsonObject fields;
        try {
            fields = JsonParser.parseString(data).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return "课程信息格式错误";
        }
        if (!(fields.has("price") ? str(fields, "price") : str(course, "price")).matches("\\d+(\\.\\d{1,2})?")) {
            return "请填写课程价格";
        }
        for (String key : COURSE) {
            JsonElement v = fields.get(key);
            if (v != null) {
                course.add(key, v.isJsonArray() ? new JsonPrimitive(v.toString()) : v);
            }
        }
        if (fields.has("c_mytime") && str(u, "type").equals("c")) {
            u.add("c_mytime", fields.get("c_mytime"));
        }
        return null;
    }

    /**
     * uid (a venue) adds a project (a sport of projects it has not yet) with field courts open from open_time1
     * to open_time2 (hours), base price oprice, and price: the JSON text of 7 days [hour][court]{type:
     * "true" free / "false" taken, money, time (secs)}.
     */
    JsonObject addVenueProject(StubServer.Params p) {
        JsonObject u = s.findUser("id", p.get("uid"));
        JsonArray projects = s.data.getAsJsonArray("venue_projects");
        if (u == null || !str(u, "type").equals("p")) {
            return fail("您不是场馆");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(projects));
        row.addProperty("uid", p.get("uid"));
        String refused = setProject(row, p);
        if (refused == null && filter(filter(projects, "uid", p.get("uid")), "pid", p.get("project")).size() > 0) {
            refused = "该项目已存在";
        }
        if (refused != null) {
            return fail(refused);
        }
        projects.add(row);
        JsonObject r = ok(new JsonObject());
        r.addProperty("message", "创建成功");
        return r;
    }

    /** id: a project of the venue uid, set again from the fields of add_venue_project. */
    JsonObject editVenueProject(StubServer.Params p) {
        JsonObject row = first(filter(s.data.getAsJsonArray("venue_projects"), "uid", p.get("uid")), "id", p.get("id"));
        if (p.get("uid").isEmpty() || row == null) {
            return fail("项目不存在");
        }
        String refused = setProject(row, p);
        return refused == null ? ok(new JsonObject()) : fail(refused);
    }

    /** Sets project's pid, img (the sport's), field, oprice, opening hours and price from p; the reason when they are refused, else null. */
    private String setProject(JsonObject project, StubServer.Params p) {
        JsonObject sport = first(s.data.getAsJsonArray("projects"), "id", p.get("project"));
        if (p.get("project").isEmpty() || sport == null) {
            return "请选择项目";
        }
        if (!p.get("oprice").matches("\\d+(\\.\\d{1,2})?")) {
            return "请填写价格";
        }
        int open = p.get("open_time1").matches("\\d+") ? Integer.parseInt(p.get("open_time1")) : -1;
        int close = p.get("open_time2").matches("\\d+") ? Integer.parseInt(p.get("open_time2")) : -1;
        int field = p.get("field").matches("\\d+") ? Integer.parseInt(p.get("field")) : 0;
        if (open < 0 || close > 24 || open >= close || field < 1 || !sessions(p.get("price"), close - open, field)) {
            return "请设置营业时间和场次";
        }
        project.addProperty("pid", p.get("project"));
        project.add("img", sport.get("img"));
        project.addProperty("oprice", p.get("oprice"));
        project.addProperty("field", String.valueOf(field));
        project.addProperty("open_time1", String.valueOf(open));
        project.addProperty("open_time2", String.valueOf(close));
        project.addProperty("price", p.get("price"));
        return null;
    }

    /** Whether price is the JSON text of 7 days, each of hours rows of field sessions. */
    private static boolean sessions(String price, int hours, int field) {
        try {
            JsonArray week = JsonParser.parseString(price).getAsJsonArray();
            boolean whole = week.size() == 7;
            for (JsonElement day : week) {
                whole &= day.getAsJsonArray().size() == hours;
                for (JsonElement hour : day.getAsJsonArray()) {
                    whole &= hour.getAsJsonArray().size() == field;
                }
            }
            return whole;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return false;
        }
    }

    /** id: a project of the venue uid, taken away with its course. */
    JsonObject deleteVenue(StubServer.Params p) {
        JsonArray projects = s.data.getAsJsonArray("venue_projects");
        JsonObject row = first(filter(projects, "uid", p.get("uid")), "id", p.get("id"));
        if (p.get("uid").isEmpty() || row == null) {
            return fail("项目不存在");
        }
        projects.remove(row);
        JsonArray courses = s.data.getAsJsonArray("courses");
        for (JsonElement course : filter(filter(courses, "uid", p.get("uid")), "pid", p.get("id"))) {
            courses.remove(course);
        }
        JsonObject r = ok(new JsonObject());
        r.addProperty("message", "删除成功");
        return r;
    }
}
