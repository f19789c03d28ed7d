/*
 * There are two ways in. A user saved by an earlier login goes straight to proceed from onCreate;
 * otherwise onClick checks the fields, and login posts them as JSON. A successful reply becomes a
 * JyUser, which store saves and proceed routes either to phone verification or to home. An OK
 * result from verification then opens home. Only opening home finishes this screen.
 */
package net.cylalix.app.eyu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.spatial.view.SpatialHomeActivity;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号密码由服务器校验，成功后保存用户（"eyu.user"）和各界面读取的设置；没有手机号的账号先去验证手机，再进入空间首页。
 * 已保存的用户直接进入。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to the phone verification screen.
     */
    private static final int REQUEST_VERIFY_PHONE = 1;

    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // The layout is set and the button wired before this, so the login form stays usable if
        // verification does not return OK.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (user != null) {
            proceed(user);
        }
    }

    @Override
    public void onClick(View v) {
        String account = etAccount.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so spaces in it are sent as typed.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            login(account, password);
        }
    }

    private void login(String account, String password) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("正在登录...");
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                try {
                    JSONObject reply = new JSONObject(result);
                    // A "result" of "000000" leads to signedIn. Any other value shows the reply's
                    // "desc", which optString gives as an empty string when it is absent.
                    if ("000000".equals(reply.optString("result"))) {
                        signedIn(reply);
                    } else {
                        Toast.makeText(LoginActivity.this, reply.optString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        JSONObject body = new JSONObject();
        try {
            body.put("username", account);
            body.put("password", password);
        } catch (JSONException e) {
            // If building the body fails, no request is sent.
            return;
        }
        manager.startJsonLoad(HttpActions.LOGIN, body);
    }

    private void signedIn(JSONObject reply) throws JSONException {
        // Gson maps the "user" object onto JyUser by field name.
        JyUser user = new Gson().fromJson(reply.getJSONObject("user").toString(), JyUser.class);
        store(user, reply.optString("token"));
        proceed(user);
    }

    /**
     * Stores the signed-in user under "eyu.user" and the settings the screens read: person id, user type, session id
     * and space token.
     */
    public static void store(JyUser user, String spaceToken) {
        EyuApplication.I.saveObject(user, "eyu.user");
        EyuPreference preference = EyuPreference.I();
        preference.setPersonId(user.getPersonid());
        preference.setUserType(user.getUsertype());
        preference.putString("usessionid", user.getUsessionid());
        // The key includes the person id, so each account keeps its own token; for example, person
        // 42 stores it under 42_space_token.
        preference.putString(user.getPersonid() + "_space_token", spaceToken);
    }

    /** A user without a mobile number verifies it first. */
    private void proceed(JyUser user) {
        // A null and an empty mobile number both count as missing.
        if (TextUtils.isEmpty(user.getMobnum())) {
            startActivityForResult(new Intent(this, VerifyPhoneActivity.class), REQUEST_VERIFY_PHONE);
        } else {
            openHome();
        }
    }

    private void openHome() {
        SpatialHomeActivity.launch(this);
        // finish takes this screen off the back stack, so back from home does not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled verification, leaves the user on this screen.
        if (requestCode == REQUEST_VERIFY_PHONE && resultCode == RESULT_OK) {
            openHome();
        }
    }
}
