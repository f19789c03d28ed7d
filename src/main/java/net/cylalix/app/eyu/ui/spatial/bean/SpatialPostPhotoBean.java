/*
 * Holds one picture uploaded for a post. Parsing fills only the server address from "file_src",
 * and localPath is not set here.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import org.json.JSONObject;

/**
 * 文章图片上传结果的JavaBean对象
 */
public class SpatialPostPhotoBean
{
	// 本地路径
	public String localPath;
	// 服务器地址
	public String fileSrc;

	public static SpatialPostPhotoBean paserBean(JSONObject info) {
		SpatialPostPhotoBean bean = new SpatialPostPhotoBean();
		if (info != null) {
			bean.fileSrc = info.optString("file_src");
		}
		return bean;
	}
}
