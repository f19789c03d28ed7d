/*
 * Replaces the locally stored groups with the server's list. postMsg loads the list for the person
 * id in EyuPreference, and GroupListManager parses the reply on a background thread. On the main
 * thread the listener then rewrites the GROUP table and broadcasts. The broadcast is posted after
 * both success and failure, so subscribers always hear back; on failure the stored rows are kept.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * Fetches the signed-in person's groups (open groups and discussion groups) from the server, stores them in place of
 * the stored ones, then posts the group broadcast (a Bundle on EventBus) with the task's type as its action.
 */
public class MsgGroupTask {

	public static final String BROADCAST_GROUP = "net.cylalix.app.eyu.broadcast.Group";

	private final Context ctx;
	private final int type;

	public MsgGroupTask(Context ctx, int type) {
		this.ctx = ctx;
		this.type = type;
	}

	public void postMsg() {
		GroupListManager manager = new GroupListManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<List<Group>>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				// A reply with another result arrives here with desc as its message; for example,
				// result "000001" with desc "x" gives the error "x".
				Log.e("获取群组列表失败: " + error);
				broadcast();
			}

			@Override
			public void OnEnd(List<Group> groups) {
				GroupDao dao = ((EyuApplication) ctx.getApplicationContext()).getDaoSession().getGroupDao();
				// All stored rows are removed first, so groups missing from the reply disappear
				// locally; insertInTx then writes the list in one transaction.
				dao.deleteAll();
				dao.insertInTx(groups);
				broadcast();
			}
		});
		// An unset person id is sent as an empty personid.
		manager.load(EyuPreference.I().getPersonId());
	}

	private void broadcast() {
		Bundle bundle = new Bundle();
		bundle.putString("broadcast", BROADCAST_GROUP);
		bundle.putInt("action", type);
		EventBus.getDefault().post(bundle);
	}

	private static class GroupListManager extends AbstractWebLoadManager<List<Group>> {

		void load(String personId) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("personid", personId);
			startLoadGet(HttpActions.GROUP_LIST, params);
		}

		@Override
		protected List<Group> paserJSON(String raw) {
			try {
				JSONObject object = new JSONObject(raw);
				if (!"000000".equals(object.optString("result"))) {
					throw new IllegalStateException(object.optString("desc"));
				}
				List<Group> groups = new ArrayList<Group>();
				JSONArray array = object.optJSONArray("groups");
				// A reply without a groups array yields an empty list, which then empties the
				// table.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject g = array.getJSONObject(i);
					// The null id lets the table assign a new key. A missing groupId or groupName
					// becomes "", a missing often becomes 0, and a missing photo or state becomes
					// null.
					groups.add(new Group(null, g.optString("groupId"), g.optString("groupName"),
							g.optBoolean("isOpen"), g.optInt("often"), g.optString("photo", null),
							g.optString("state", null)));
				}
				return groups;
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
