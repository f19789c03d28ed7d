/*
 * Parses a JSON array of post categories into beans with id, title and parent id, in the array's
 * order. Entries that are not objects are skipped, and a null array gives an empty list.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章分类的JavaBean对象，parentid为"0"的是父分类
 */
public class SpatialPostCategoryBean implements Serializable
{

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String parentid;

	public static List<SpatialPostCategoryBean> paserList(JSONArray array) {
		List<SpatialPostCategoryBean> list = new ArrayList<SpatialPostCategoryBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					SpatialPostCategoryBean bean = new SpatialPostCategoryBean();
					bean.id = object.optString("id");
					bean.title = object.optString("title");
					// parentid is kept as a string. The value "0" marks a parent category, which
					// the selection adapter shows as a heading that cannot be checked.
					bean.parentid = object.optString("parentid");
					list.add(bean);
				}
			}
		}
		return list;
	}
}
