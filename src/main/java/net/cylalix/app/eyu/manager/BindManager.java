/*
 * Reads the stored user, sends its person id and session id together with the phone number and SMS
 * code to the bind-phone action, and parses the reply text with Gson into a BaseResponse.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import java.util.HashMap;
import java.util.Map;

/** Binds a mobile number, checked with its SMS code, to the stored user. */
public class BindManager extends AbstractWebLoadManager<BaseResponse> {

    public void bind(String phone, String code) {
        // Precondition: a JyUser must be stored under "eyu.user"; if the read gives null,
        // user.getPersonid() throws.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> params = new HashMap<String, String>();
        params.put("personid", user.getPersonid());
        params.put("usessionid", user.getUsessionid());
        params.put("mobnum", phone);
        params.put("actCode", code);
        startJsonLoad(HttpActions.BIND_PHONE, params);
    }

    @Override
    protected BaseResponse paserJSON(String raw) {
        // A new Gson is built for each reply, and the reply's fields are mapped onto BaseResponse
        // by name.
        return new Gson().fromJson(raw, BaseResponse.class);
    }
}
