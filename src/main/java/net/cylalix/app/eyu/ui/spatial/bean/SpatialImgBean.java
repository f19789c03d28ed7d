/*
 * Holds the src and big_src addresses of one image, parsed by paserBean; paserList maps each array
 * element and gives an empty list for a null array.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpatialImgBean implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String src;
	public String bigSrc;
	
	public static List<SpatialImgBean> paserList(JSONArray array) {
		List<SpatialImgBean> list = new ArrayList<SpatialImgBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				list.add(paserBean(object));
			}
		}
		return list;
	}

	public static SpatialImgBean paserBean(JSONObject object) {
		SpatialImgBean bean = new SpatialImgBean();
		// A null element, such as a non-object entry in the array, yields a bean whose src and
		// bigSrc stay null.
		if (object != null) {
			bean.src = object.optString("src");
			bean.bigSrc = object.optString("big_src");
		}
		return bean;
	}
}
