// Part of the server stand-in (see StubServer): the endpoints of the community: posts, replies, my posts, replies and collected posts.
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.filter;
import static stubserver.StubServer.first;
import static stubserver.StubServer.imgRows;
import static stubserver.StubServer.nextId;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.paged;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.sortBy;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CommunityEndpoints {

    private final StubServer s;

    CommunityEndpoints(StubServer s) {
        this.s = s;
        s.endpoints.put("community_post_info", this::postInfo);
        s.endpoints.put("community_post_reply_list", this::postReplyList);
        s.endpoints.put("community_reply_post", this::replyPost);
        s.endpoints.put("community_reply_post_reply", this::replyPostReply);
        s.endpoints.put("community_collect_post", this::collectPost);
        s.endpoints.put("community_cancle_collect_post", this::cancleCollectPost);
        s.endpoints.put("community_my_post", this::myPost);
        s.endpoints.put("community_delete_post", this::deletePost);
        s.endpoints.put("community_my_reply", this::myReply);
        s.endpoints.put("community_my_collect_post", this::myCollectPost);
    }

    /** The post id for uid (who may be logged out): as postRow gives it, with its section's name as modulename and iscoll. */
    JsonObject postInfo(StubServer.Params p) {
        JsonObject post = post(p.get("id"));
        if (post == null) {
            return fail("帖子不存在");
        }
        JsonObject r = postRow(post);
        JsonObject section = first(s.data.getAsJsonArray("community_sections"), "id", str(post, "moduleid"));
        r.addProperty("modulename", section == null ? "" : str(section, "name"));
        r.addProperty("iscoll", collection(p.get("uid"), str(post, "id")) != null);
        return ok(r);
    }

    // Data key community_replies: {id, postid, uid, storey (floor, from 1), content (faces as [em_n]), addtime, replyid (the reply answered, if any)}.
    /**
     * The replies of post id by floor, 10 a page: orderby "desc" the last first, else the first first; floor "1"
     * keeps only the post author's own. Each as replyRow gives it.
     */
    JsonObject postReplyList(StubServer.Params p) {
        JsonObject post = post(p.get("id"));
        if (post == null) {
            return fail("帖子不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(replies(), "postid", str(post, "id")), "storey", p.get("orderby").equals("desc"))) {
            if (!p.get("floor").equals("1") || str(e.getAsJsonObject(), "uid").equals(str(post, "uid"))) {
                rows.add(replyRow(e.getAsJsonObject()));
            }
        }
        return ok(paged(rows, p, 10));
    }

    /** uid replies content to the post id. */
    JsonObject replyPost(StubServer.Params p) {
        return addReply(p, post(p.get("id")), null);
    }

    /** uid replies content to the reply replyid, on that reply's post. */
    JsonObject replyPostReply(StubServer.Params p) {
        JsonObject answered = first(replies(), "id", p.get("replyid"));
        if (answered == null) {
            return fail("回复不存在");
        }
        return addReply(p, post(str(answered, "postid")), answered);
    }

    /** A reply of uid with content (not blank) on post's next floor, answering answered (or null); the post's replynum and updatetime follow. */
    private JsonObject addReply(StubServer.Params p, JsonObject post, JsonObject answered) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("帖子不存在");
        }
        if (p.get("content").trim().isEmpty()) {
            return fail("回复内容不能为空");
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        int floors = filter(replies(), "postid", str(post, "id")).size();
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId(replies()));
        r.addProperty("postid", str(post, "id"));
        r.addProperty("uid", p.get("uid"));
        r.addProperty("storey", String.valueOf(floors + 1));
        r.addProperty("content", p.get("content"));
        r.addProperty("addtime", now);
        if (answered != null) {
            r.addProperty("replyid", str(answered, "id"));
        }
        replies().add(r);
        post.addProperty("replynum", String.valueOf(floors + 1));
        post.addProperty("updatetime", now);
        return ok(new JsonObject());
    }

    // Data key community_collections: {id, uid, postid, addtime}: the posts each user collected.
    /** uid collects the post postid, once. */
    JsonObject collectPost(StubServer.Params p) {
        JsonObject post = post(p.get("postid"));
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        if (post == null) {
            return fail("帖子不存在");
        }
        if (collection(p.get("uid"), p.get("postid")) != null) {
            return fail("已收藏该帖子");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId(collections()));
        c.addProperty("uid", p.get("uid"));
        c.addProperty("postid", p.get("postid"));
        c.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        collections().add(c);
        countCollections(post);
        return ok(new JsonObject());
    }

    /** uid no longer collects the post postid. */
    JsonObject cancleCollectPost(StubServer.Params p) {
        JsonObject c = collection(p.get("uid"), p.get("postid"));
        if (c == null) {
            return fail("未收藏该帖子");
        }
        collections().remove(c);
        JsonObject post = post(p.get("postid"));
        if (post != null) {
            countCollections(post);
        }
        return ok(new JsonObject());
    }

    /** uid's posts, the newest first, 10 a page, each as postRow gives it. */
    JsonObject myPost(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(posts(), "uid", p.get("uid")), "addtime", true)) {
            rows.add(postRow(e.getAsJsonObject()));
        }
        return ok(paged(rows, p, 10));
    }

    /** uid deletes the post postid, which must be theirs. */
    JsonObject deletePost(StubServer.Params p) {
        JsonObject post = post(p.get("postid"));
        if (post == null) {
            return fail("帖子不存在");
        }
        if (!str(post, "uid").equals(p.get("uid"))) {
            return fail("只能删除自己的帖子");
        }
        posts().remove(post);
        return ok(new JsonObject());
    }

    /**
     * uid's replies on posts still there, the last first, 10 a page: each as replyRow gives it, with replay_nickname
     * (sic: the replier's nickname) and the post's title, post_addtime and its author's headimg and nickname.
     */
    JsonObject myReply(StubServer.Params p) {
        JsonObject me = s.findUser("id", p.get("uid"));
        if (me == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(replies(), "uid", p.get("uid")), "id", true)) {
            JsonObject post = post(str(e.getAsJsonObject(), "postid"));
            if (post != null) {
                JsonObject row = replyRow(e.getAsJsonObject());
                row.addProperty("replay_nickname", str(me, "nickname"));
                row.add("title", post.get("title"));
                row.add("post_addtime", post.get("addtime"));
                JsonObject author = withAuthor(post);
                row.add("headimg", author.get("headimg"));
                row.add("nickname", author.get("nickname"));
                rows.add(row);
            }
        }
        return ok(paged(rows, p, 10));
    }

    /**
     * uid's collected posts still there, the last collected first, 10 a page: each post with its author, pictures as
     * plain paths (the app reads these rows into beans), id being the collection's and postid the post's.
     */
    JsonObject myCollectPost(StubServer.Params p) {
        if (s.findUser("id", p.get("uid")) == null) {
            return fail("请先登录");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : sortBy(filter(collections(), "uid", p.get("uid")), "id", true)) {
            JsonObject post = post(str(e.getAsJsonObject(), "postid"));
            if (post != null) {
                JsonObject row = withAuthor(post);
                row.add("id", e.getAsJsonObject().get("id"));
                row.add("postid", post.get("id"));
                rows.add(row);
            }
        }
        return ok(paged(rows, p, 10));
    }

    private JsonArray posts() {
        return s.data.getAsJsonArray("community_posts");
    }

    private JsonArray replies() {
        return s.data.getAsJsonArray("community_replies");
    }

    private JsonArray collections() {
        return s.data.getAsJsonArray("community_collections");
    }

    /** The post whose id is id, or null. */
    private JsonObject post(String id) {
        return first(posts(), "id", id);
    }

    /** uid's collection of the post postid, or null. */
    private JsonObject collection(String uid, String postid) {
        for (JsonElement e : collections()) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "uid").equals(uid) && str(c, "postid").equals(postid)) {
                return c;
            }
        }
        return null;
    }

    private void countCollections(JsonObject post) {
        post.addProperty("collnum", String.valueOf(filter(collections(), "postid", str(post, "id")).size()));
    }

    /** A copy of row (a post or a reply) with its author's (uid's) headimg, username and nickname. */
    private JsonObject withAuthor(JsonObject row) {
        JsonObject r = row.deepCopy();
        JsonObject author = s.findUser("id", str(row, "uid"));
        for (String k : new String[] {"headimg", "username", "nickname"}) {
            r.add(k, author.get(k));
        }
        return r;
    }

    /** A copy of post with its author, its pictures as [{img}], voice ("" for none) and provinceid (its city's). */
    private JsonObject postRow(JsonObject post) {
        JsonObject r = withAuthor(post);
        r.add("images", imgRows(post.getAsJsonArray("images")));
        r.addProperty("voice", str(post, "voice"));
        JsonObject city = first(s.data.getAsJsonArray("cities"), "id", str(post, "cityid"));
        r.addProperty("provinceid", city == null ? "" : str(city, "province_id"));
        return r;
    }

    /** A copy of reply with its author, and replyrow {id, storey, content, username, nickname}: the reply it answers, if any. */
    private JsonObject replyRow(JsonObject reply) {
        JsonObject r = withAuthor(reply);
        JsonObject answered = first(replies(), "id", str(reply, "replyid"));
        if (answered != null) {
            r.add("replyrow", pick(withAuthor(answered), "id", "storey", "content", "username", "nickname"));
        }
        return r;
    }
}
