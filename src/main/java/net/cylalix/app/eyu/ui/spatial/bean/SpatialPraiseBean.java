/*
 * Parses a JSON array of users who liked a space entry into beans with id and name. The JSON keys
 * are user_id and user_name.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间点赞用户的JavaBean对象
 */
public class SpatialPraiseBean implements Serializable
{

	private static final long serialVersionUID = 1L;

	public String userId;
	public String userName;

	public static List<SpatialPraiseBean> paserList(JSONArray array) {
		List<SpatialPraiseBean> list = new ArrayList<SpatialPraiseBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Non-object entries are skipped, and a null array gives an empty list.
				if (object != null) {
					SpatialPraiseBean bean = new SpatialPraiseBean();
					bean.userId = object.optString("user_id");
					bean.userName = object.optString("user_name");
					list.add(bean);
				}
			}
		}
		return list;
	}
}
