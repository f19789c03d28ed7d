/*
 * Parses a response text into a plain holder with code and runtime, plus either message and result
 * or one named value. Both paserBean overloads catch JSONException, so malformed text yields a
 * bean with every field null instead of an exception.
 */
package net.cylalix.app.eyu.ui.spatial.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求返回的JavaBean对象
 */
public class SpatialRequestBean {

	public String code;
	public String message;
	public String result;
	public Object object;
	public String runtime;

	public static SpatialRequestBean paserBean(String jsonStr, String objectName) { // 需要处理object
		SpatialRequestBean bean = new SpatialRequestBean();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				bean.code = json.optString("code");
				if (!TextUtils.isEmpty(objectName)) {
					// optString turns a nested object or array into its JSON text, so object ends
					// up holding a String; this overload leaves message and result null.
					bean.object = json.optString(objectName);
				}
				bean.runtime = json.optString("runtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 转换成Bean，不需要处理Object，注意在使用的地方判断为空要
	 * @param jsonStr
	 * @return
	 */
	public static SpatialRequestBean paserBean(String jsonStr) {
		SpatialRequestBean bean = new SpatialRequestBean();
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				bean.code = json.optString("code");
				bean.message = json.optString("message");
				bean.result = json.optString("result");
				bean.runtime = json.optString("runtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
