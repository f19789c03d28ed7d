/*
 * Reads one post's details from a JSON object. A null object gives a bean with null strings and
 * zero counts, not null.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import org.json.JSONObject;

/**
 * 文章详情的JavaBean对象
 */
public class SpatialPostDetailBean
{
	public String title;
	public String username;
	public String content;
	// 更新时间，单位秒
	public long updatetime;
	public int view_count;
	public int like_count;
	public int comment_count;

	public static SpatialPostDetailBean paserBean(JSONObject info) {
		SpatialPostDetailBean bean = new SpatialPostDetailBean();
		if (info != null) {
			bean.title = info.optString("title");
			bean.username = info.optString("username");
			bean.content = info.optString("content");
			// A missing number reads as 0, so a post with no update time has updatetime 0.
			bean.updatetime = info.optLong("updatetime");
			bean.view_count = info.optInt("view_count");
			bean.like_count = info.optInt("like_count");
			bean.comment_count = info.optInt("comment_count");
		}
		return bean;
	}
}
