package net.cylalix.app.eyu.ui.work;

import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONObject;

public class WorkUtil {

    /** The "resourceId" of an upload reply, "" when the reply has none. */
    public static String getResourceId(String uploadResult) {
        JSONObject json = JSONUtils.stringToJsonObject(uploadResult);
        return json == null ? "" : json.optString("resourceId");
    }
}
