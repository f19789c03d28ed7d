/*
 * Holds one comment from the space feed and parses it from upper-case JSON keys such as ID, PID
 * and CONTENT. paserList maps each array element through paserBean and returns an empty list for a
 * null array.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间评论的JavaBean对象
 */
public class SpatialCommentBean implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String tId;
	public String pId;
	public String pIdUserId;
	public String pIdUserName;
	public String ptId;
	public String userId;
	public String userName;
	public String content;
	public long pubDate;
	public String objId;
	public int objType;
	
	public static List<SpatialCommentBean> paserList(JSONArray array) {
		List<SpatialCommentBean> list = new ArrayList<SpatialCommentBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				list.add(paserBean(object));
			}
		}
		return list;
	}
	
	public static SpatialCommentBean paserBean(JSONObject object) {
		SpatialCommentBean bean = new SpatialCommentBean();
		if (object != null) {
			// Keys are matched exactly, so a lower-case "id" in the response would leave this
			// field as "".
			bean.id = object.optString("ID");
			bean.tId = object.optString("TID");
			bean.pId = object.optString("PID");
			bean.pIdUserId = object.optString("PID_UCODE");
			bean.pIdUserName = object.optString("PID_UNAME");
			bean.ptId = object.optString("PTID");
			bean.userId = object.optString("USER_SYS_CODE");
			bean.userName = object.optString("USER_NAME");
			bean.content = object.optString("CONTENT");
			// PUBDATE is read as a long, and a missing or non-numeric value gives 0.
			bean.pubDate = object.optLong("PUBDATE");
			bean.objId = object.optString("OBJID");
			bean.objType = object.optInt("OBJTYPE");
		}
		return bean;
	}
}
