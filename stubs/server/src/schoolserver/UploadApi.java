/*
 * Part of the school server stand-in (see SchoolServer): file uploads, kept in a temp folder and answered with their
 * name, extension, size, id and md5; and the registrations that name uploaded files (textbook resources, net disk
 * entries, homework commits, guidance answers), each refused when a file id is unknown.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class UploadApi {
    private final SchoolServer server;
    private final Path dir;
    private final Map<String, Path> files = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1001);

    UploadApi(SchoolServer server) throws IOException {
        this.server = server;
        dir = Files.createTempDirectory("school-uploads");
        dir.toFile().deleteOnExit();
        for (String path : new String[]{"/upload/cloud", "/upload/netdiskCloud", "/upload/cms"}) {
            server.route(path, r -> store(r).toString());
        }
        server.route("/upload/img", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "200");
            reply.addProperty("url", server.url() + "/upload/file?id=" + store(r).get("resourceId").getAsString());
            return reply.toString();
        });
        server.route("/upload/file", r -> {
            Path file = files.get(String.valueOf(r.param("id")));
            return file == null ? null : Files.readAllBytes(file);
        });
        server.route("/resources/upload", r -> registered(known(r.param("fId")), null));
        server.route("/netdisk/createDiskResources", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("contentId", "nd" + r.param("fid"));
            return registered(known(r.param("fid")), data);
        });
        server.route("/work/commitBlendHomework", r -> registered(r.param("hwId") != null && known(r.json.get("fileResource")), null));
        server.route("/work/guidance/addAnswer", r -> registered(r.param("pid") != null && known(r.json.get("fileList")), null));
    }

    /** Keeps the body as a file named by the "fileName" query field and describes it. */
    private JsonObject store(SchoolServer.Request r) throws Exception {
        if (r.body.length == 0) {
            throw new IllegalArgumentException("empty file");
        }
        String name = String.valueOf(r.param("fileName"));
        String id = String.valueOf(nextId.getAndIncrement());
        Path file = dir.resolve(id + "_" + name.replaceAll("[^\\w.-]", "_"));
        Files.write(file, r.body);
        file.toFile().deleteOnExit();
        files.put(id, file);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(r.body)) {
            md5.append(String.format("%02x", b));
        }
        int dot = name.lastIndexOf('.');
        JsonObject reply = new JsonObject();
        reply.addProperty("resourceName", name);
        reply.addProperty("resourceExt", dot < 0 ? "" : name.substring(dot + 1));
        reply.addProperty("resourceSize", String.valueOf(r.body.length));
        reply.addProperty("resourceUrl", id);
        reply.addProperty("resourceId", id);
        reply.addProperty("md5", md5.toString());
        return reply;
    }

    private boolean known(String id) {
        return id != null && files.containsKey(id);
    }

    /** True when every entry of the list names an uploaded file by "fid" (an absent list names none). */
    private boolean known(JsonElement list) {
        if (list != null && list.isJsonArray()) {
            for (JsonElement entry : (JsonArray) list) {
                if (!entry.isJsonObject() || !known(entry.getAsJsonObject().get("fid").getAsString())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String registered(boolean ok, JsonObject data) {
        JsonObject reply = SchoolServer.reply(ok ? "000000" : "100404", ok ? "成功" : "文件不存在");
        if (ok && data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }
}
