/*
 * Registers and removes the current user's push client id with the server through the inherited
 * JSON loader. settingCid and deleteCid both read the stored user object under "eyu.user" and send
 * its ids with a request action. The loader's raw reply goes through paserJSON, which logs it and
 * returns it unchanged.
 */
package net.cylalix.app.eyu.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class GeTuiSettingManager extends AbstractWebLoadManager<String>{

	/**
	 * Sends cid and alias with the stored user's person id, both platform codes and the value from
	 * getAppId; a stored user must exist, since its getters are called directly.
	 */
	public void settingCid(String cid, String alias){
		Map<String, String>params = new HashMap<String, String>();
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		params.put("personid", jyUser.getPersonid());
		params.put("cid", cid);
		params.put("platformCode", jyUser.getPlatformCode());
		params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
		params.put("appId", getAppId());
		params.put("alias", alias);
		startJsonLoad(HttpActions.GETUI_ADD_CID, params);
	}
	
	public String getMetaDate(String metaDateName){
		String appId="YOUR_GETUI_APP_ID";
		switch (1) {
		case 1:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 2:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 3:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 4:
			appId="YOUR_GETUI_APP_ID";
			break;
		default:
			break;
		}
		return appId;
	}
	
	private String getAppId(){
		String appId="YOUR_GETUI_APP_ID";
		switch (1) {
		case 1:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 2:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 3:
			appId="YOUR_GETUI_APP_ID";
			break;
		case 4:
			appId="YOUR_GETUI_APP_ID";
			break;
		default:
			break;
		}
		return appId;
	}
	
	/**
	 * Sends only the stored user's person id and platform code; no cid or alias is included.
	 */
	public void deleteCid(){
		Map<String, String>params = new HashMap<String, String>();
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		params.put("personid", jyUser.getPersonid());
		params.put("platformCode", jyUser.getPlatformCode());
		startJsonLoad(HttpActions.GETUI_DELETE_CID, params);
	}
	
	@Override
	protected String paserJSON(String result) {
		Log.i("T9", "setting getui, string = " + result);
		return result;
	}

}
