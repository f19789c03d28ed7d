/*
 * Parses a JSON array of photos into beans with the image and upload date. section is not read
 * from JSON and stays 0 after parsing.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册照片的JavaBean对象
 */
public class SpatialPhotoBean
{
	public String image;
	// 上传日期，照片按它分组
	public String uploadTimeStr;
	// 分组标签序号
	public int section;

	public static List<SpatialPhotoBean> paserList(JSONArray array) {
		List<SpatialPhotoBean> list = new ArrayList<SpatialPhotoBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Non-object entries are skipped, and a null array gives an empty list rather than
				// null.
				if (object != null) {
					SpatialPhotoBean bean = new SpatialPhotoBean();
					bean.image = object.optString("image");
					bean.uploadTimeStr = object.optString("upload_time_str");
					list.add(bean);
				}
			}
		}
		return list;
	}
}
