/*
 * Runs a screen where the user confirms their identity with a name, a mobile number and an SMS
 * code, then saves that account to the server. onCreate loads the cached user stored under
 * "eyu.user", and its user type and platform code drive the name hint, the name check and the
 * request fields. The code button checks the number and posts a code request, which records
 * codePhone and starts a 90-second countdown that locks the button. The next button checks the
 * name and number against the cached user and calls saveYXJUser. Only a success reply there
 * updates the cached number, sets RESULT_OK and finishes; otherwise the result stays
 * RESULT_CANCELED.
 */
package net.cylalix.app.eyu.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.app.ui.UserType;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.BindManager;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText etName;
    private Button btnNext;
    private Button btnCode;
    private EditText etPhone;
    private EditText etCode;
    private ImageButton btnClear;
    private JyUser mJyUser;
    /**
     * Replaced in onCreate by the cached user's type. It is compared with UserType.PARENT to
     * choose between the child's name and the user's own name.
     */
    private String userType = "2";
    private String platformCode;
    /**
     * Set by getSecurityCode as soon as a request is sent, even if that request later fails. The
     * next button uses this value rather than the typed number as the phone to check and save.
     */
    private String codePhone;//用于获取验证码的电话号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        // Every later check reads mJyUser, so the cached user must be saved under "eyu.user"
        // before this activity starts.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        userType = mJyUser.getSusertype();
        platformCode = mJyUser.getPlatformCode();
        initUI();
    }

    /**
     * Shows the clear button only while the phone field has text, so clearing the field also hides
     * the button.
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("--code--onTextChanged:" + s);
            if (TextUtils.isEmpty(s)) {
                btnClear.setVisibility(View.GONE);
            } else {
                btnClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("--code--beforeTextChanged:" + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("--code--afterTextChanged:" + s);
        }
    };
    /**
     * The next button is enabled only while the code field is non-empty. Any text turns it on, and
     * emptying the field turns it off and gives it the flat colour.
     */
    private TextWatcher codeChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                btnNext.setBackgroundColor(0xff9ae580);
                btnNext.setEnabled(false);
            } else {
                btnNext.setBackgroundResource(R.drawable.login_btn);
                btnNext.setEnabled(true);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        
        }
    };

    private void initUI() {
        btnNext = (Button) findViewById(R.id.nextBtn);
        btnCode = (Button) findViewById(R.id.codeBtn);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.securityCode);
        btnClear = (ImageButton) findViewById(R.id.clear);

        btnNext.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        etPhone.addTextChangedListener(textChangeListener);
        etCode.addTextChangedListener(codeChangeListener);
        // For a parent account the hint asks for the child's name ("请输入您孩子的姓名"); otherwise it asks
        // for the user's own name.
        if(UserType.PARENT.toString().equals(userType)) {
            etName.setHint("请输入您孩子的姓名");
        } else {
            etName.setHint("请输入您的姓名");
        }
        btnCode.setText("获取验证码");
        // Sets the default result, so leaving by the back button or after a failed save reports a
        // cancel to the caller.
        setResult(RESULT_CANCELED);
    }

    /**
     * Passing true restores the button with the label "重新获取" (get again) and unlocks the phone
     * field and its clear button. Passing false only disables and greys the code button and leaves
     * the phone field as it is.
     */
    private void setCodeBtnEnabled(boolean isEnabled) {
        if (isEnabled) {
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
            btnCode.setBackgroundResource(R.drawable.login_btn);
            etPhone.setEnabled(true);
            etPhone.setTextColor(0xff212121);
            btnClear.setVisibility(View.VISIBLE);
        } else {
            btnCode.setEnabled(false);
            btnCode.setBackgroundResource(R.drawable.gray_corner_btn);
        }
    }

    MyCountDownTimer countDownTimer;

    /**
     * Uses one-second ticks and disables the code button at once, before the first tick arrives.
     */
    private void startCountDownTimer(long millis) {
        countDownTimer = new MyCountDownTimer(millis, 1000);
        countDownTimer.start();
        setCodeBtnEnabled(false);
    }

    /**
     * Clearing the field lets this run more than once without effect. onDestroy calls it so no
     * tick touches the views after the screen is gone.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    protected class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *            The number of millis in the future from the call to
         *            {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive
         *            {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left, rounded down. For example, 45,300 ms left gives 45300
            // / 1000 = 45, so the label reads "45秒再获取".
            btnCode.setText(millisUntilFinished / 1000 + "秒再获取");
            btnCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is unlocked with the "get again" label.
            setCodeBtnEnabled(true);
        }
    }

    /**
     * Posts the phone and platform code to the code-request action. codePhone is stored before the
     * reply arrives, so a later failure still leaves it set.
     */
    private void getSecurityCode(String phoneStr) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("phone", phoneStr);
        params.put("platformCode", platformCode);
        codePhone = phoneStr;
        http.post(HttpActions.QUERYPHONEACTCODE, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onSuccess(String t) {
                dismissdialog();

                Log.d("phoneActCode:" + t);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(t);
                    String result = jsonObject.optString("result");
                    //收到响应即修改按钮状态并开始倒计时
                    startCountDownTimer(90 * 1000);
                    // On the "000000" result, focus moves to the code field so the user can type
                    // the SMS code straight away.
                    if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                        etCode.requestFocus();
                    }
                    String resultCode = jsonObject.optString("resultCode");
                    String resultDesc = jsonObject.optString("resultDesc");
                    // A resultCode of "400" makes the server's resultDesc text appear as a toast.
                    if (!TextUtils.isEmpty(resultCode) && resultCode.equals("400")) {
                        toast(resultDesc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("获取验证码失败，请重新获取");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                toast("获取验证码失败，请重新获取");
                dismissdialog();
                // Stops any running countdown and unlocks the button so the user can retry at
                // once.
                cancelCountDownTimer();
                setCodeBtnEnabled(true);
            }
        });
    }

    /**
     * Turns an 11-digit number into the display form "+86  XXX XXXX XXXX". For example,
     * "13800001111" becomes "+86  138 0000 1111", and null or empty input gives "".
     */
    private String formatNum(String num) {
        String str = "";
        if (!TextUtils.isEmpty(num)) {
            // 格式化为 "+86  XXX XXXX XXXX"
            str = "+86  " + num.substring(0, 3) + " " + num.substring(3, 7) + " " + num.substring(7, 11);
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            etPhone.setText("");
            break;
        // The checks run in order: the number is not empty, it has a valid phone format, and it
        // matches the registered number if the cached user has one. The first check that fails
        // shows its toast, and no request is sent.
        case R.id.codeBtn:
            String phone = etPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("手机号不能为空");
                return;
            } else if (!StringFunction.isPhoneValid(phone)) {
                toast("请输入正确手机号");
                return;
            } else if(!TextUtils.isEmpty(mJyUser.getMobnum()) && !phone.equals(mJyUser.getMobnum())) {
                toast("请使用已登记手机 :"+mJyUser.getMobnum()+" 进行验证！");
                return;
            }
            getSecurityCode(phone);
            break;
        case R.id.nextBtn:
            String secName = etName.getText().toString();
            String secCode = etCode.getText().toString();
            String secPhone = etPhone.getText().toString();
            if(TextUtils.isEmpty(secName)) {
                toast("请先输入姓名");
                return;
            }
            String name = mJyUser.getName();
            // A parent must type the child's name; others must type their own. If the cached name
            // is empty, any non-empty name is accepted.
            if(UserType.PARENT.toString().equals(userType)) {
                name = mJyUser.getChildName();
            } 
            if(!TextUtils.isEmpty(name) && !secName.equals(name)) {
                toast("姓名错误");
                return;
            } 
            if (codePhone == null) {
                toast("请先输入手机号，获取验证码");
                return;
            } else if (!codePhone.equals(secPhone)) {
                etPhone.setText(codePhone);
            } 
            // This repeats the registered-number rule from the code button, but against codePhone.
            // The code field must also hold text before saving.
            if(!TextUtils.isEmpty(mJyUser.getMobnum()) && !codePhone.equals(mJyUser.getMobnum())) {
                toast("手机号码错误");
                return;
            } else if (TextUtils.isEmpty(secCode)) {
                toast("验证码不能为空");
                return;
            }
            // The code is trimmed, so stray spaces around the SMS code are not sent.
            saveYXJUser(secName, codePhone,secCode.trim());
            break;
        case R.id.leftBtn:
            finish();
            break;
        }
    }

    /***
     * 验证手机号是否可以使用，通过后获取验证码
     * @param phone 手机号
     */
    private void accValidate(final String phone) {
        AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("accountType", userType);
        if(mJyUser != null) {       
            String phoneNum = mJyUser.getMobnum();
            if(!TextUtils.isEmpty(phoneNum) && phoneNum.equals(phone)) {
                params.put("platformCode", mJyUser.getPlatformCode());
                params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            }
            android.util.Log.d("T9", " miss login  platformCode = "+mJyUser.getPlatformCode()+" loginPlatformCode = "+mJyUser.getLoginPlatformCode());
        }

        FinalHttp http = new FinalHttp();
        http.post(HttpActions.ACCVALIDATE, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onSuccess(String t) {
                dismissdialog();
                Log.d(t);
                JSONObject jsonObject;

                if (!TextUtils.isEmpty(t)) {
                    try {
                        jsonObject = new JSONObject(t);

                        if (jsonObject != null) {
                            String result = jsonObject.optString("result");
                            String desc = jsonObject.optString("desc");
                            // A "301002" result shows the server's desc text and stops there. Any
                            // other reply that parses leads to a code request for this phone. An
                            // empty body or a parse error does nothing beyond closing the dialog.
                            if (!TextUtils.isEmpty(result) && result.equals("301002")) {
                                toast(desc);
                            } else {
                                getSecurityCode(phone);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                toast("验证手机号失败，请稍后再试");
            }
        });
    }

    /**
     * 绑定
     * 
     * @param code 验证码
     */
    private void bindPhone(String code) {
        BindManager manager = new BindManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(BaseResponse result) {
                dismissdialog();
                if (result != null) {
                    // The stored user is read again, given codePhone and written back, so later
                    // reads of "eyu.user" see the new number. The cached code in
                    // SecurityCodeActivity is cleared after finish() is requested.
                    if (result.getResult().equals("000000")) {
                        // 绑定成功更新本地手机号码并退出
                        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
                        jyUser.setMobnum(codePhone);
                        EyuApplication.I.saveObject(jyUser, "eyu.user");
                        setResult(RESULT_OK);
                        finish();
                        //把缓存的验证码清除
                        SecurityCodeActivity.lastPhoneActCode = null;
                    } else {
                        Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.setting_bind_phone_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.bind(codePhone, code);
    }

    @Override
    protected void onDestroy() {
        cancelCountDownTimer();
        super.onDestroy();
    }

    /**
     * Inflates the custom toast layout on each call, puts the message into its toast_text view and
     * shows it with the default duration.
     */
    protected void toast(String toast) {
        View v = LayoutInflater.from(this).inflate(R.layout.toast_yunxiaojia, null);
        Toast t = new Toast(this);
        t.setView(v);
        TextView tv = (TextView) v.findViewById(R.id.toast_text);
        tv.setText(toast);
        t.show();
    }

    /**
     * 保存云校家账号
     * @param name 姓名
     * @param phone 手机号
     * @param actCode 验证码
     */
    private void saveYXJUser(String name, String phone, String actCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platformCode", mJyUser.getPlatformCode());
            jsonObject.put("personid", mJyUser.getPersonid());
            // For a parent, the typed child name is sent as childname. Other users send the cached
            // name rather than the typed one, which onClick has already matched.
            if (UserType.PARENT.toString().equals(userType)) {
                jsonObject.put("childname", name);
            } else {
                jsonObject.put("name", mJyUser.getName());
            }
            jsonObject.put("usertype", mJyUser.getSusertype());
            jsonObject.put("mobnum", phone);
            jsonObject.put("actCode", actCode);
            // A user with no registered number also sends isBindPhone "1" and the session id, so
            // the same call binds the new number.
            if (TextUtils.isEmpty(mJyUser.getMobnum())) {
                jsonObject.put("isBindPhone", "1");
                jsonObject.put("usessionid", mJyUser.getUsessionid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                if (result != null) {
                    JSONObject jsonResult = null;
                    try {
                        jsonResult = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonResult != null) {
                        // Only "000000" counts as success. It updates the stored user's number to
                        // codePhone, returns RESULT_OK and clears the cached code in
                        // SecurityCodeActivity.
                        if ("000000".equals(jsonResult.optString("result"))) {
                            // 绑定成功更新本地手机号码并退出
                            JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
                            jyUser.setMobnum(codePhone);
                            EyuApplication.I.saveObject(jyUser, "eyu.user");
                            setResult(RESULT_OK);
                            finish();
                            //把缓存的验证码清除
                            SecurityCodeActivity.lastPhoneActCode = null;
                        } else {
                            // Any other result shows the server's desc text. A null or unparsable
                            // reply shows "验证失败" (verification failed) instead.
                            toast(jsonResult.optString("desc"));
                        }
                    } else {
                        toast("验证失败");
                    }
                } else {
                    toast("验证失败");
                }
            }
        });
        manager.startJsonLoad(HttpActions.EDU_MESSAGER + "account/saveYXJUser", jsonObject);
    }

}
