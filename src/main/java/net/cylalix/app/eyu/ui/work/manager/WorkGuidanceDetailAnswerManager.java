/*
 * Builds a JSON body from the answer's pid, user id and name, text and attached file list, and
 * hands it with the guidance answer path to the inherited startJsonLoad; paserJSON turns the reply
 * text into a WorkResponse.
 */
package net.cylalix.app.eyu.ui.work.manager;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Sends a student's answer to a guidance (preview) task. */
public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse> {

    public void addAnswer(String pid, String userId, String userName, String content, JSONArray fileList) {
        JSONObject json = new JSONObject();
        try {
            json.put("pid", pid);
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("content", content);
            json.put("fileList", fileList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startJsonLoad(HttpActions.WORK_GUIDANCE_ANSWER, json);
    }

    @Override
    protected WorkResponse paserJSON(String raw) {
        // Gson fills result and desc by their field names; a key missing from the reply leaves
        // that field null.
        return new Gson().fromJson(raw, WorkResponse.class);
    }
}
