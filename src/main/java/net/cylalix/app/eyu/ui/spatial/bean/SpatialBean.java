/*
 * Holds one entry of the space feed as public fields and fills them from a JSONObject. paserList
 * walks a JSONArray and hands each element to paserBean, which reads every field with opt calls.
 * An absent key therefore leaves "" for strings, 0 for numbers and false for booleans instead of
 * throwing. Image, comment and praise arrays go to the list parsers of SpatialImgBean,
 * SpatialCommentBean and SpatialPraiseBean, and the startid fields come from keys prefixed
 * startid_. Because the class is Serializable, every object kept in its lists must be serializable
 * too.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpatialBean implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	/** typeName的取值 */
	public static final String TYPE_NAME_RES = "res";
	public static final String TYPE_NAME_MSG = "msg";
	public static final String TYPE_NAME_PHOTO = "photo";
	public static final String TYPE_NAME_POST = "post";

	/** 基本信息 */
	public String id;
	public int type;
	public int objectType;
	public String objectId;
	public String objectPid;
	public int commentId;
	public String userId;
	public String userName;
	public String userImg;
	public int userType;
	// 是否删除
	public boolean isDel;
	// 是否已举报
	public boolean isReport;
	// 接入权限
	public int power;
	public String powerMsg;
	
	/** 标题信息 */
	public int fidType;
	// 动作标题
	public String actionTitle;
	// 是否显示startid的内容
	public boolean showStartId;
	// 接入名称
	public String typeName;
	
	/** 内容信息 */
	// 内容介绍
	public String content;
	// 标题
	public String title;
	// 资源的类型图标
	public String resIcon;
	// 图片列表
	public List<SpatialImgBean> imgList;

	/** 接入源信息 */
	// 发表时间字符串
	public String pubDateStr;
	// 发表时间long
	public long pubDateLong;
	// 接入源名称
	public String showFrom;
	// 评论总数
	public int commentNum;
	// 是否获得评论权限
	public int isComment;
	// 评论信息
	public List<SpatialCommentBean> commentList;
	// 是否能赞
	public boolean showPraise;
	// 赞总数
	public int praiseNum;
	// 赞id列表
	public List<SpatialPraiseBean> praiseList;
	// 是否有转发
	public boolean showForward;
	// 转发总数
	public int forwardNum;
	// 数据来源
	public String startidUserId;
	public String startidUserName;
	public int startidUserType;
	public String startidActionTitle;
	public String startidTypeName;
	public String startidContent;
	public String startidTitle;
	public String startidObjectId;
	public String startidObjectPid;
	public List<SpatialImgBean> startidImgList;
	public String startidPubDateStr;
	public long startidPubDateLong;
	
	/** 临时适用 */
	public boolean isBottomTemp;
	
	/**
	 * A null array gives an empty list rather than null; an element that is not an object gives a
	 * bean with default fields, since optJSONObject returns null and paserBean then skips every
	 * read.
	 */
	public static List<SpatialBean> paserList(JSONArray array) {
		List<SpatialBean> list = new ArrayList<SpatialBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				list.add(paserBean(object));
			}
		}
		return list;
	}

	/**
	 * Always returns a new bean; for a null object the strings stay null, whereas an object
	 * lacking a key gives "".
	 */
	public static SpatialBean paserBean(JSONObject object) {
		SpatialBean bean = new SpatialBean();
		if (object != null) {
			bean.id = object.optString("id");
			bean.type = object.optInt("type");
			bean.objectType = object.optInt("objecttype");
			bean.objectId = object.optString("objectid");
			bean.objectPid = object.optString("objectpid");
			bean.commentId = object.optInt("comment_id");
			bean.userId = object.optString("user_id");
			bean.userName = object.optString("user_name");
			bean.userImg = object.optString("user_img");
			bean.userType = object.optInt("user_type");
			// optBoolean accepts true or the string "true" in any case; anything else, including
			// the number 1, becomes false.
			bean.isDel = object.optBoolean("is_del");
			bean.isReport = object.optBoolean("is_report");
			bean.power = object.optInt("power");
			bean.powerMsg = object.optString("power_msg");
			bean.fidType = object.optInt("fid_type");
			bean.actionTitle = object.optString("action_title");
			bean.showStartId = object.optBoolean("show_startid");
			// typename is copied as text and is not checked against the TYPE_NAME constants above.
			bean.typeName = object.optString("typename");
			bean.content = object.optString("content");
			bean.title = object.optString("title");
			bean.resIcon = object.optString("resource_icon");
			
			// A missing img_list gives an empty list, so imgList is non-null whenever an object
			// was parsed.
			bean.imgList = SpatialImgBean.paserList(object.optJSONArray("img_list"));
			bean.pubDateStr = object.optString("pubdate");
			// pubdate keeps the display text, while pubdate_time is read separately as a long, and
			// a value that is not numeric gives 0.
			bean.pubDateLong = object.optLong("pubdate_time");
			bean.showFrom = object.optString("show_form");
			bean.commentNum = object.optInt("comment_num");
			// The keys is_commont and show_form are read exactly as written, so a response using
			// other spellings leaves isComment at 0 and showFrom as "".
			bean.isComment = object.optInt("is_commont");
			bean.commentList = SpatialCommentBean.paserList(object.optJSONArray("comment_list"));
			bean.showPraise = object.optBoolean("show_praise");
			bean.praiseNum = object.optInt("praise_num");
			bean.praiseList = SpatialPraiseBean.paserList(object.optJSONArray("praise_list"));
			bean.showForward = object.optBoolean("show_forward");
			bean.forwardNum = object.optInt("forward_num");
			bean.startidUserId = object.optString("startid_user_id");
			bean.startidUserName = object.optString("startid_user_name");
			bean.startidUserType = object.optInt("startid_user_type");
			bean.startidActionTitle = object.optString("startid_action_title");
			bean.startidTypeName = object.optString("startid_typename");
			bean.startidContent = object.optString("startid_content");
			bean.startidTitle = object.optString("startid_title");
			bean.startidObjectId = object.optString("startid_objectid");
			bean.startidObjectPid = object.optString("startid_objectpid");
			
			// startid_img_list is parsed the same way as img_list, into a separate list.
			bean.startidImgList = SpatialImgBean.paserList(object.optJSONArray("startid_img_list"));
			bean.startidPubDateStr = object.optString("startid_pubdate");
			bean.startidPubDateLong = object.optLong("startid_pubdate_time");
		}
		return bean;
	}
}
