// Part of the server stand-in (see StubServer): the endpoints of finding coaches and venues: lists, search, their pages, collections, reviews.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class FindingEndpoints {

    private final StubServer s;

    FindingEndpoints(StubServer s) {
        this.s = s;
        // The banners of the coach and venue lists are those of the home tab.
        s.endpoints.put("inadver", s::adver);
        s.endpoints.put("get_course", this::getCourse);
        s.endpoints.put("get_venue_project", this::getVenueProject);
        s.endpoints.put("check_collection", this::checkCollection);
        s.endpoints.put("collection", this::collection);
        s.endpoints.put("cancle_collection", this::cancleCollection);
        s.endpoints.put("comment_list", this::commentList);
        s.endpoints.put("check_order", this::checkOrder);
        s.endpoints.put("add_comment", this::addComment);
    }

    /**
     * "courses": a coach's course {id, uid, price, oprice, signature, province, city, area, c_course, c_advantage,
     * imgs: JSON text of an array of picture paths}, or the course of one venue project {id, uid, pid: the
     * project's id in venue_projects, price, oprice, p_facilities, p_feature, p_address, p_service: "id,id" of
     * venue_services, imgs}. uid[, pid]: that course, a coach's with his c_mytime, a venue's with serviceinfo
     * [{id, name, img}], every field of a course present; no result when there is none.
     */
    JsonObject getCourse(StubServer.Params p) {
        JsonArray rows = filter(filter(s.data.getAsJsonArray("courses"), "uid", p.get("uid")), "pid", p.get("pid"));
        if (s.findUser("id", p.get("uid")) == null || rows.size() == 0) {
            return ok(null);
        }
        JsonObject course = rows.get(0).getAsJsonObject().deepCopy();
        for (String key : SideEndpoints.COURSE) {
            // Every field of a course is answered, empty where it was never set: no picture, no region, no text.
            if (!course.has(key)) {
                course.add(key, key.equals("imgs") ? new JsonPrimitive("[]")
                        : key.matches("province|city|area") ? JsonNull.INSTANCE : new JsonPrimitive(""));
            }
        }
        if (!course.has("pid")) {
            // A coach's course comes with the hours he is free (c_mytime), which CourseActivity shows and saves with it.
            course.add("c_mytime", s.findUser("id", p.get("uid")).get("c_mytime"));
        }
        if (!str(course, "p_service").isEmpty()) {
            JsonArray services = new JsonArray();
            for (String id : str(course, "p_service").split(",")) {
                services.addAll(filter(s.data.getAsJsonArray("venue_services"), "id", id));
            }
            course.add("serviceinfo", services);
        }
        return ok(course);
    }

    /**
     * "venue_projects": a venue's bookable projects {id, uid: the venue, pid: the sport (projects), img, oprice,
     * field: courts, open_time1, open_time2: opening and closing hour, price: JSON text [day 0..6 from today]
     * [hour][court]{type: "true" free / "false" taken, money, time (secs)}}; a row without price has every
     * session of the coming 7 days free at oprice. "venue_services": the services a venue course may offer
     * {id: "1".."N" in order, name, img}. uid: the venue's projects.
     */
    JsonObject getVenueProject(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("场馆不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(s.data.getAsJsonArray("venue_projects"), "uid", p.get("uid"))) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("price", sessions(s, row).toString());
            out.add(row);
        }
        return ok(out);
    }

    /**
     * The sessions of the project: its price, or every session of the coming 7 days free at its oprice; those
     * that an order not cancelled (status "3") holds, in its place_info, taken.
     */
    static JsonArray sessions(StubServer s, JsonObject project) {
        JsonArray week = project.has("price") ? JsonParser.parseString(str(project, "price")).getAsJsonArray() : freeSessions(project);
        for (JsonElement e : filter(filter(s.data.getAsJsonArray("orders"), "cuid", str(project, "uid")), "pid", str(project, "pid"))) {
            JsonObject o = e.getAsJsonObject();
            for (JsonElement b : o.has("place_info") && !str(o, "status").equals("3") ? o.getAsJsonArray("place_info") : new JsonArray()) {
                JsonObject cell = session(week, str(b.getAsJsonObject(), "p_starttime"), str(b.getAsJsonObject(), "p_number"));
                if (cell != null) {
                    cell.addProperty("type", "false");
                }
            }
        }
        return week;
    }

    /** The session of week on court number (from 1) that starts at time (secs), or null. */
    static JsonObject session(JsonArray week, String time, String number) {
        int court = number.matches("[1-9][0-9]{0,2}") ? Integer.parseInt(number) - 1 : Integer.MAX_VALUE;
        for (JsonElement day : week) {
            for (JsonElement hour : day.getAsJsonArray()) {
                JsonArray courts = hour.getAsJsonArray();
                if (court < courts.size() && str(courts.get(court).getAsJsonObject(), "time").equals(time)) {
                    return courts.get(court).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Every session of the project from today on for 7 days, free at its oprice. */
    private static JsonArray freeSessions(JsonObject project) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        JsonArray week = new JsonArray();
        for (int d = 0; d < 7; d++, day.add(Calendar.DATE, 1)) {
            JsonArray hours = new JsonArray();
            for (int h = Integer.parseInt(str(project, "open_time1")); h < Integer.parseInt(str(project, "open_time2")); h++) {
                JsonArray courts = new JsonArray();
                for (int c = 0; c < Integer.parseInt(str(project, "field")); c++) {
                    JsonObject cell = new JsonObject();
                    cell.addProperty("type", "true");
                    cell.addProperty("money", str(project, "oprice"));
                    cell.addProperty("time", String.valueOf(day.getTimeInMillis() / 1000 + h * 3600));
                    courts.add(cell);
                }
                hours.add(courts);
            }
            week.add(hours);
        }
        return week;
    }

    /**
     * "collections": who collected which coach or venue {id, uid: the user, cuid: the coach or venue, addtime
     * (secs)}. uid, cuid: result "1" when uid has collected cuid, else "0".
     */
    JsonObject checkCollection(StubServer.Params p) {
        return ok(new JsonPrimitive(collected(p) == null ? "0" : "1"));
    }

    /** uid collects cuid, a coach or venue. */
    JsonObject collection(StubServer.Params p) {
        JsonObject c = s.findUser("id", p.get("cuid"));
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        if (c == null || !(str(c, "type").equals("c") || str(c, "type").equals("p"))) {
            return fail("教练或场馆不存在");
        }
        if (collected(p) != null) {
            return fail("已收藏");
        }
        addRow("collections", p, "uid", "cuid");
        return ok(null);
    }

    /** uid takes back its collection of cuid. */
    JsonObject cancleCollection(StubServer.Params p) {
        JsonObject row = collected(p);
        if (row == null) {
            return fail("未收藏");
        }
        s.data.getAsJsonArray("collections").remove(row);
        return ok(null);
    }

    /** The collection of p's cuid by p's uid, or null. */
    private JsonObject collected(StubServer.Params p) {
        for (JsonElement e : s.data.getAsJsonArray("collections")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "uid").equals(p.get("uid")) && str(row, "cuid").equals(p.get("cuid"))) {
                return row;
            }
        }
        return null;
    }

    /** Adds to the rows under key one {id: one more than the largest, the fields of p, addtime: now (secs)}. */
    private void addRow(String key, StubServer.Params p, String... fields) {
        JsonArray rows = s.data.getAsJsonArray(key);
        int max = 0;
        for (JsonElement e : rows) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(max + 1));
        for (String f : fields) {
            row.addProperty(f, p.get(f));
        }
        row.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        rows.add(row);
    }

    /**
     * "comments": reviews {id, uid: the reviewer, touid: the coach or venue, grade1..grade4: stars "0".."5"
     * (overall, quality, content, attitude), center: the text, addtime (secs)}. uid: the reviews of that coach
     * or venue, newest first, each {id, headimg and nickname of the reviewer, center, addtime, fw_koubei: its
     * overall stars}, 10 a page.
     */
    JsonObject commentList(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("教练或场馆不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : filter(s.data.getAsJsonArray("comments"), "touid", p.get("uid"))) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(Long.parseLong(str(b, "addtime")), Long.parseLong(str(a, "addtime"))));
        JsonArray rows = new JsonArray();
        for (JsonObject c : list) {
            JsonObject row = pick(s.findUser("id", str(c, "uid")), "headimg", "nickname");
            row.add("id", c.get("id"));
            row.add("center", c.get("center"));
            row.add("addtime", c.get("addtime"));
            row.add("fw_koubei", c.get("grade1"));
            rows.add(row);
        }
        return ok(paged(rows, p, 10));
    }

    /** uid, cuid: allowed when uid may review cuid (see mayReview). */
    JsonObject checkOrder(StubServer.Params p) {
        return mayReview(p.get("uid"), p.get("cuid")) ? ok(null) : fail("您还没有可评价的订单");
    }

    /** uid reviews touid (grade1..grade4, center), once uid may review touid. */
    JsonObject addComment(StubServer.Params p) {
        if (!mayReview(p.get("uid"), p.get("touid"))) {
            return fail("您还没有可评价的订单");
        }
        if (p.get("center").trim().isEmpty()) {
            return fail("评价内容不能为空");
        }
        for (int i = 1; i <= 4; i++) {
            if (!p.get("grade" + i).matches("[0-5]")) {
                return fail("评分无效");
            }
        }
        addRow("comments", p, "uid", "touid", "grade1", "grade2", "grade3", "grade4", "center");
        return ok(null);
    }

    /**
     * A user may review a coach or venue of which he has a paid order (status "2", its cuid the coach or venue)
     * in "orders"; the seeded ones (orderid "F...") are finished orders of user 1 with coach 2 and venue 3.
     */
    private boolean mayReview(String uid, String cuid) {
        return s.findUser("id", uid) != null && s.findUser("id", cuid) != null
                && filter(filter(filter(s.data.getAsJsonArray("orders"), "uid", uid), "cuid", cuid), "status", "2").size() > 0;
    }
}
