// Part of the server stand-in (see StubServer): the me tab's collections, the coaches and venues a user collected.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.sortBy;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CollectionEndpoints {

    private final StubServer s;

    CollectionEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("my_collection", this::myCollection);
    }

    /**
     * uid, type ("c" coaches, "p" venues): those of that type which uid collected ("collections", kept by
     * collection and cancle_collection), the last collected first, each {id: the collection's, cuid: the coach's or
     * venue's, its headimg, nickname and area, price and oprice as in the coach and venue list, addtime: when
     * collected}, 10 a page.
     */
    JsonObject myCollection(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(s.data.getAsJsonArray("collections"), "uid", p.get("uid")), "id", true)) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = s.findUser("id", str(c, "cuid"));
            if (u != null && str(u, "type").equals(p.get("type"))) {
                JsonObject row = pick(u, "headimg", "nickname", "area");
                row.add("id", c.get("id"));
                row.add("cuid", c.get("cuid"));
                row.add("addtime", c.get("addtime"));
                s.addPrice(row, str(u, "id"));
                rows.add(row);
            }
        }
        return ok(paged(rows, p, 10));
    }
}
