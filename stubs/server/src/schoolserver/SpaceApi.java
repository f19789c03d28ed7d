/*
 * Part of the school server stand-in (see SchoolServer): the class space. The feed (newest first, paged by the last
 * shown id, 10 a page), praise (a second praise by the same user takes it back), comments, forwards, post categories,
 * post picture upload (kept in memory and served back), post add and post detail. Replies are the
 * {"code":"000000","result":...} form that the app's SpatialRequestBean reads; seed data is seed.json's "space".
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpaceApi {

    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]*)\"[^>]*>");

    private final SchoolServer server;
    /** Feed entries, newest first. */
    private final List<JsonObject> feed = new ArrayList<>();
    private final Map<String, JsonObject> posts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final JsonArray categories;
    private int nextId = 5000;

    SpaceApi(SchoolServer server) {
        this.server = server;
        JsonObject seed = server.seed.getAsJsonObject("space");
        categories = seed.getAsJsonArray("categories");
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            posts.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("feed")) {
            feed.add(entry(e.getAsJsonObject().deepCopy()));
        }
        server.route("/space/feed/list", this::list);
        server.route("/space/feed/praise", this::praise);
        server.route("/space/feed/comment", this::comment);
        server.route("/space/feed/forward", this::forward);
        server.route("/space/post/category", r -> ok(object("list", categories)));
        server.route("/space/post/upload", this::upload);
        server.route("/space/post/image", r -> images.get(r.param("id")));
        server.route("/space/post/add", this::add);
        server.route("/space/post/detail", this::detail);
    }

    /** Fills the fields an entry always carries. */
    private static JsonObject entry(JsonObject e) {
        for (String list : new String[] {"img_list", "startid_img_list", "comment_list", "praise_list"}) {
            if (!e.has(list)) {
                e.add(list, new JsonArray());
            }
        }
        countsOf(e);
        if (!e.has("forward_num")) {
            e.addProperty("forward_num", 0);
        }
        e.addProperty("show_praise", true);
        e.addProperty("show_forward", true);
        e.addProperty("is_commont", 1);
        return e;
    }

    private synchronized Object list(SchoolServer.Request r) {
        String start = r.param("startid");
        int size = r.param("pagesize") == null ? 10 : Integer.parseInt(r.param("pagesize"));
        JsonArray page = new JsonArray();
        boolean started = start == null || start.isEmpty();
        for (JsonObject e : feed) {
            if (page.size() == size) {
                break;
            }
            if (started) {
                page.add(withUrls(e.deepCopy()));
            } else if (e.get("id").getAsString().equals(start)) {
                started = true;
            }
        }
        return ok(page);
    }

    /** Image paths are kept relative to the server and handed out as full URLs. */
    private JsonObject withUrls(JsonObject e) {
        for (String list : new String[] {"img_list", "startid_img_list"}) {
            for (JsonElement img : e.getAsJsonArray(list)) {
                for (String key : new String[] {"src", "big_src"}) {
                    String src = img.getAsJsonObject().get(key).getAsString();
                    if (src.startsWith("/")) {
                        img.getAsJsonObject().addProperty(key, server.url() + src);
                    }
                }
            }
        }
        return e;
    }

    private synchronized Object praise(SchoolServer.Request r) {
        JsonObject e = find(r.param("id"));
        JsonObject user = user(r.param("sessionid"));
        if (e == null || user == null) {
            return fail("100001", "not found");
        }
        JsonArray praises = e.getAsJsonArray("praise_list");
        for (JsonElement p : praises) {
            if (p.getAsJsonObject().get("user_id").getAsString().equals(user.get("personid").getAsString())) {
                praises.remove(p);
                return ok(countsOf(e));
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("user_id", user.get("personid").getAsString());
        p.addProperty("user_name", user.get("name").getAsString());
        praises.add(p);
        return ok(countsOf(e));
    }

    /** Sets the comment and praise counts from their lists. */
    private static JsonObject countsOf(JsonObject e) {
        e.addProperty("comment_num", e.getAsJsonArray("comment_list").size());
        e.addProperty("praise_num", e.getAsJsonArray("praise_list").size());
        return e;
    }

    private synchronized Object comment(SchoolServer.Request r) {
        JsonObject e = find(r.param("id"));
        JsonObject user = user(r.param("sessionid"));
        String desc = r.param("desc");
        if (e == null || user == null || desc == null || desc.trim().isEmpty()) {
            return fail("100001", "bad comment");
        }
        String pid = r.param("pid");
        JsonObject c = new JsonObject();
        String id = String.valueOf(nextId++);
        c.addProperty("ID", id);
        c.addProperty("TID", e.get("id").getAsString());
        c.addProperty("PID", pid == null ? "0" : pid);
        c.addProperty("PTID", pid == null ? "0" : e.get("id").getAsString());
        for (JsonElement old : e.getAsJsonArray("comment_list")) {
            if (old.getAsJsonObject().get("ID").getAsString().equals(pid)) {
                c.addProperty("PID_UCODE", old.getAsJsonObject().get("USER_SYS_CODE").getAsString());
                c.addProperty("PID_UNAME", old.getAsJsonObject().get("USER_NAME").getAsString());
            }
        }
        c.addProperty("USER_SYS_CODE", user.get("personid").getAsString());
        c.addProperty("USER_NAME", user.get("name").getAsString());
        c.addProperty("CONTENT", desc);
        c.addProperty("PUBDATE", System.currentTimeMillis() / 1000);
        e.getAsJsonArray("comment_list").add(c);
        countsOf(e);
        JsonObject reply = ok(null);
        reply.addProperty("id", id);
        return reply;
    }

    private synchronized Object forward(SchoolServer.Request r) {
        JsonObject original = find(r.param("id"));
        JsonObject user = user(r.param("sessionid"));
        if (original == null || user == null) {
            return fail("100001", "not found");
        }
        original.addProperty("forward_num", original.get("forward_num").getAsInt() + 1);
        JsonObject e = newEntry(user.get("personid").getAsString(), user.get("name").getAsString(),
                user.get("usertype").getAsString(), "转发了");
        e.addProperty("typename", original.get("typename").getAsString());
        e.addProperty("content", r.param("desc") == null ? "" : r.param("desc"));
        e.addProperty("show_startid", true);
        boolean again = original.has("show_startid") && original.get("show_startid").getAsBoolean();
        for (String key : new String[] {"user_id", "user_name", "user_type", "action_title", "typename", "content",
                "title", "objectid", "objectpid", "img_list", "pubdate", "pubdate_time"}) {
            JsonElement value = original.get(again ? "startid_" + key : key);
            if (value != null) {
                e.add("startid_" + key, value.deepCopy());
            }
        }
        if (e.has("startid_objectid")) {
            e.add("objectid", e.get("startid_objectid").deepCopy()); // the forward's title opens the forwarded object
        }
        feed.add(0, entry(e));
        return ok(null);
    }

    private synchronized Object upload(SchoolServer.Request r) {
        if (r.body == null || r.body.length == 0) {
            return fail("100002", "empty file");
        }
        String id = String.valueOf(nextId++);
        images.put(id, r.body);
        return ok(object("info", fileInfo("/space/post/image?id=" + id, r.param("name"))));
    }

    private JsonObject fileInfo(String path, String name) {
        JsonObject info = new JsonObject();
        info.addProperty("file_src", server.url() + path);
        info.addProperty("name", name);
        return info;
    }

    private synchronized Object add(SchoolServer.Request r) {
        String title = r.param("title");
        String content = r.param("content");
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return fail("100003", "title and content are required");
        }
        JsonObject post = new JsonObject();
        String id = String.valueOf(nextId++);
        post.addProperty("id", id);
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("categoryid", r.param("categoryid"));
        post.addProperty("userid", r.param("userid"));
        post.addProperty("username", r.param("username"));
        post.addProperty("updatetime", System.currentTimeMillis() / 1000);
        post.addProperty("view_count", 0);
        posts.put(id, post);

        JsonObject e = newEntry(r.param("userid"), r.param("username"), r.param("usertype"), "发表了文章");
        e.addProperty("typename", "post");
        e.addProperty("objectid", id);
        e.addProperty("title", title);
        JsonArray imgs = new JsonArray();
        Matcher m = IMG.matcher(content);
        while (m.find()) {
            String src = m.group(1).startsWith(server.url()) ? m.group(1).substring(server.url().length()) : m.group(1);
            JsonObject img = new JsonObject();
            img.addProperty("src", src);
            img.addProperty("big_src", src);
            imgs.add(img);
        }
        e.add("img_list", imgs);
        e.addProperty("content", content.replaceAll("<[^>]*>", "").trim());
        feed.add(0, entry(e));
        return ok(object("info", post));
    }

    private synchronized Object detail(SchoolServer.Request r) {
        JsonObject post = posts.get(String.valueOf(r.param("id")));
        if (post == null) {
            return fail("100001", "no such post");
        }
        post.addProperty("view_count", post.get("view_count").getAsInt() + 1);
        JsonObject info = post.deepCopy();
        info.addProperty("content", post.get("content").getAsString().replace("src=\"/", "src=\"" + server.url() + "/"));
        for (JsonObject e : feed) {
            if (!e.has("show_startid") || !e.get("show_startid").getAsBoolean()) {
                if ("post".equals(e.get("typename").getAsString()) && post.get("id").equals(e.get("objectid"))) {
                    info.addProperty("like_count", e.get("praise_num").getAsInt());
                    info.addProperty("comment_count", e.get("comment_num").getAsInt());
                }
            }
        }
        return ok(object("info", info));
    }

    private JsonObject newEntry(String userId, String userName, String userType, String action) {
        JsonObject e = new JsonObject();
        e.addProperty("id", String.valueOf(nextId++));
        e.addProperty("user_id", userId);
        e.addProperty("user_name", userName);
        e.addProperty("user_type", userType == null ? 1 : Integer.parseInt(userType));
        e.addProperty("action_title", action);
        e.addProperty("pubdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        e.addProperty("pubdate_time", System.currentTimeMillis() / 1000);
        return e;
    }

    private JsonObject find(String id) {
        for (JsonObject e : feed) {
            if (e.get("id").getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The account a space request's session id belongs to (the accounts of seed.json), or null. */
    private JsonObject user(String sessionid) {
        for (JsonElement account : server.seed.getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("usessionid").getAsString().equals(sessionid)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "000000");
        reply.addProperty("message", "ok");
        if (result != null) {
            reply.add("result", result);
        }
        return reply;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
