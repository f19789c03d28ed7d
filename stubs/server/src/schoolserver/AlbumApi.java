/*
 * Part of the school server stand-in (see SchoolServer): the space albums. Album list (paged, page/max_page), create
 * album, album photo upload (the bytes kept in memory, answered with an image key and url), save uploaded photos to an
 * album, the album's photo list (paged, newest first, with upload dates) and the uploaded images served at their urls.
 * Replies take the space's shape: {"code":"000000","message":"","result":{...}}.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

class AlbumApi {

    static class Album {
        String id, owner, name, content, right;
        final List<Photo> photos = new ArrayList<>(); // newest first
    }

    static class Photo {
        String key, url, uploadDate;
    }

    private final SchoolServer server;
    private final List<Album> albums = new ArrayList<>(); // newest first
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    AlbumApi(SchoolServer server) {
        this.server = server;
        if (server.seed.has("albums")) {
            for (JsonElement e : server.seed.getAsJsonArray("albums")) {
                JsonObject o = e.getAsJsonObject();
                Album album = new Album();
                album.id = o.get("id").getAsString();
                album.owner = o.get("owner").getAsString();
                album.name = o.get("name").getAsString();
                album.content = "";
                album.right = "1";
                // each seeded photo, [upload date, colour], is a small solid picture of that colour
                for (JsonElement p : o.getAsJsonArray("photos")) {
                    JsonArray dateColor = p.getAsJsonArray();
                    byte[] jpeg = solidJpeg(Integer.parseInt(dateColor.get(1).getAsString(), 16));
                    album.photos.add(store(jpeg, dateColor.get(0).getAsString()));
                }
                albums.add(album);
            }
        }
        server.route("/space/album/list", this::list);
        server.route("/space/album/create", this::create);
        server.route("/space/album/upload", this::upload);
        server.route("/space/album/save", this::save);
        server.route("/space/album/photos", this::photos);
    }

    private synchronized Object list(SchoolServer.Request r) {
        List<JsonObject> mine = new ArrayList<>();
        for (Album album : albums) {
            if (album.owner.equals(r.param("userid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", album.id);
                o.addProperty("name", album.name);
                o.addProperty("cover_img", album.photos.isEmpty() ? "" : album.photos.get(0).url);
                mine.add(o);
            }
        }
        JsonObject result = page(mine, r);
        result.addProperty("max_page", (mine.size() + size(r) - 1) / size(r));
        return ok(result);
    }

    private synchronized Object create(SchoolServer.Request r) {
        String title = r.param("title");
        if (title == null || title.trim().isEmpty() || r.param("userid") == null) {
            return fail("相册名称不能为空");
        }
        Album album = new Album();
        album.id = String.valueOf(ids.incrementAndGet());
        album.owner = r.param("userid");
        album.name = title;
        album.content = r.param("content");
        album.right = r.param("right");
        albums.add(0, album);
        JsonObject result = new JsonObject();
        result.addProperty("id", album.id);
        return ok(result);
    }

    private Object upload(SchoolServer.Request r) {
        if (r.body == null || r.body.length == 0) {
            return fail("文件为空");
        }
        Photo photo = store(r.body, null);
        JsonObject result = new JsonObject();
        result.addProperty("imgkey", photo.key);
        result.addProperty("imgurl", photo.url);
        return ok(result);
    }

    private synchronized Object save(SchoolServer.Request r) {
        Album album = find(r.param("albumid"));
        JsonArray keys = r.json == null || !r.json.has("photokey") ? null : r.json.getAsJsonArray("photokey");
        if (album == null || keys == null || keys.size() == 0) {
            return fail("相册或照片不存在");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonElement key : keys) {
            if (!images.containsKey(key.getAsString())) {
                return fail("照片不存在");
            }
        }
        for (JsonElement key : keys) {
            Photo photo = new Photo();
            photo.key = key.getAsString();
            photo.url = url(photo.key);
            photo.uploadDate = today;
            album.photos.add(0, photo);
        }
        return ok(new JsonObject());
    }

    private synchronized Object photos(SchoolServer.Request r) {
        Album album = find(r.param("id"));
        if (album == null) {
            return fail("相册不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        for (Photo photo : album.photos) {
            JsonObject o = new JsonObject();
            o.addProperty("image", photo.url);
            o.addProperty("upload_time_str", photo.uploadDate);
            all.add(o);
        }
        JsonObject result = page(all, r);
        result.addProperty("count", all.size());
        return ok(result);
    }

    /** Keeps the bytes under a fresh key and serves them back at the key's url. */
    private Photo store(byte[] bytes, String uploadDate) {
        Photo photo = new Photo();
        photo.key = "img" + ids.incrementAndGet();
        photo.url = url(photo.key);
        photo.uploadDate = uploadDate;
        images.put(photo.key, bytes);
        server.route("/space/album/image/" + photo.key + ".jpg", request -> images.get(photo.key));
        return photo;
    }

    private String url(String key) {
        return server.url() + "/space/album/image/" + key + ".jpg";
    }

    private Album find(String id) {
        for (Album album : albums) {
            if (album.id.equals(id)) {
                return album;
            }
        }
        return null;
    }

    private static int size(SchoolServer.Request r) {
        return r.param("pagesize") == null ? 20 : Math.max(1, Integer.parseInt(r.param("pagesize")));
    }

    /** {"page":p,"list":[...]} with the p-th slice of size pagesize (page counts from 1). */
    private static JsonObject page(List<JsonObject> all, SchoolServer.Request r) {
        int page = r.param("page") == null ? 1 : Math.max(1, Integer.parseInt(r.param("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size(r); i < Math.min(all.size(), page * size(r)); i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.add("list", list);
        return result;
    }

    private static byte[] solidJpeg(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String ok(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "000000");
        reply.addProperty("message", "");
        reply.add("result", result);
        return reply.toString();
    }

    private static String fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "100001");
        reply.addProperty("message", message);
        return reply.toString();
    }
}
