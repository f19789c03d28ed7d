/*
 * Part of the school server stand-in (see SchoolServer): the group list of a person, the open groups and the
 * discussion groups that person belongs to, each with the person's "often used" flag. Seeded from seed.json "groups".
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class GroupApi {

    private final JsonArray groups;

    GroupApi(SchoolServer server) {
        groups = server.seed.has("groups") ? server.seed.getAsJsonArray("groups") : new JsonArray();
        server.route("/group/list", this::list);
    }

    private Object list(SchoolServer.Request request) {
        String personId = request.param("personid");
        if (personId == null || personId.isEmpty()) {
            return SchoolServer.reply("000001", "personid missing");
        }
        JsonArray mine = new JsonArray();
        for (JsonElement element : groups) {
            JsonObject group = element.getAsJsonObject();
            if (!has(group, "members", personId)) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("groupId", group.get("groupId"));
            row.add("groupName", group.get("groupName"));
            row.add("isOpen", group.get("isOpen"));
            row.addProperty("often", has(group, "often", personId) ? 1 : 0);
            mine.add(row);
        }
        JsonObject reply = SchoolServer.reply("000000", "");
        reply.add("groups", mine);
        return reply;
    }

    private static boolean has(JsonObject group, String list, String personId) {
        return group.has(list) && group.getAsJsonArray(list).contains(new JsonPrimitive(personId));
    }
}
