/*
 * Turns a JSON array of album objects into a list of albums, each with its id, name and cover
 * image. A null array gives an empty list, never null, and a missing key reads as an empty string.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间相册的JavaBean对象
 */
public class SpatialAlbumBean implements Serializable
{

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String cover_img;

	public static List<SpatialAlbumBean> paserList(JSONArray array) {
		List<SpatialAlbumBean> list = new ArrayList<SpatialAlbumBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (object != null) {
					SpatialAlbumBean bean = new SpatialAlbumBean();
					bean.id = object.optString("id");
					bean.name = object.optString("name");
					bean.cover_img = object.optString("cover_img");
					list.add(bean);
				}
			}
		}
		return list;
	}
}
