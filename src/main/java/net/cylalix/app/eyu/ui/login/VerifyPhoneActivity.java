/*
 * Runs a screen where the signed-in user confirms their name and a phone number with a
 * verification code, then saves that phone to their account. Tapping the code button validates the
 * number, checks the account with the server when no phone is stored yet, and then requests a
 * code. A successful request keeps the response in the static
 * SecurityCodeActivity.lastPhoneActCode and starts a 90-second countdown, so reopening the screen
 * can restore the number, the platform key and the remaining time. Tapping next checks the name,
 * the phone and the code, then posts everything to saveYXJUser. On success it writes the phone
 * into the stored user and finishes with RESULT_OK.
 */
package net.cylalix.app.eyu.ui.login;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylalix.app.ui.UserType;

import java.lang.reflect.Type;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.BindManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener {

	private Button btnNext;
	private Button btnCode;
	private EditText etCode;
	private JyUser mJyUser;
	private EditText etName;
	private EditText etPhone;
	private ImageButton btnClear;
	/**
	 * Defaults to "1" but onCreate always replaces it with the saved user type. It decides between
	 * the child's name and the user's own name for hints, checks and the saved payload.
	 */
	private String userType = "1";
	private String orgPhone;
	/**
	 * The number the last code was requested for. The next button validates and submits this
	 * value, not whatever is currently typed in the phone field.
	 */
	private String codePhone;
	MyCountDownTimer countDownTimer;
	/**
	 * Starts as the user's platform code. It is replaced by the key stored with a restored code,
	 * so a resent request uses the same key as the earlier one.
	 */
	private String platformCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		// Later methods read name, mobile and platform fields from this user without reloading it,
		// except the success paths, which reload it before saving.
		mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		userType = EyuPreference.I().getUserType();
		platformCode = mJyUser.getPlatformCode();
		orgPhone = getIntent().getStringExtra("phone");
		initUI();
	}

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

		if (UserType.PARENT.toString().equals(userType)) {
			etName.setHint("请输入您孩子的姓名");
		} else {
			etName.setHint("请输入您的姓名");
		}
		//恢复倒计时
		PhoneActCode phoneActCode = SecurityCodeActivity.lastPhoneActCode;
		// A code stays restorable for 210 seconds past its valid time. The valid time is set to
		// request time plus 90 s, so the number is restored for up to 300 s after a request. The
		// countdown only resumes inside the first 90 s.
		if(phoneActCode!=null&&System.currentTimeMillis() < phoneActCode.getUserPhoneInfo().getValid() + 210 * 1000) {
			codePhone = phoneActCode.getUserPhoneInfo().getPhone();
			platformCode = phoneActCode.getUserPhoneInfo().getKey();
			etPhone.setText(codePhone);
			if(System.currentTimeMillis()<phoneActCode.getUserPhoneInfo().getValid()){
				// Resumes with the time left. For example, if valid is 40 s away, the timer runs
				// for 40000 ms.
				startCountDownTimer(phoneActCode.getUserPhoneInfo().getValid() - System.currentTimeMillis());
			}
		}else {
			btnCode.setText("获取验证码");
			SecurityCodeActivity.lastPhoneActCode = null;
		}
		
		// Cancelled is the default result, so leaving by back or the left button reports a cancel.
		// Only a successful save changes it to RESULT_OK.
		setResult(RESULT_CANCELED);
	}

	/**
	 * 设置获取验证码按钮状态
	 * 
	 * @param enable
	 *            true:可用，false：不可用
	 */
	private void setCodeBtnEnabled(boolean enable) {
		// Enabling also unlocks the phone field and shows its clear button. Disabling only greys
		// the button, because the countdown's ticks supply the button text.
		if (enable) {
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
	
	/**
	 * 开始计时
	 * @param timer 时间，单位毫秒
	 */
	private void startCountDownTimer(long timer) {
		// A 1000 ms interval gives one onTick per second, so the label counts down in whole
		// seconds.
		countDownTimer = new MyCountDownTimer(timer, 1000);
		countDownTimer.start();
		setCodeBtnEnabled(false);
	}
	
	private void cancelCountDownTimer() {
		// Setting the field to null after cancelling makes repeat calls harmless. Both the request
		// failure and onDestroy may call this.
		if(countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getSecurityCode(final String phone) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("platformCode", platformCode);
		// Set before the response arrives, so the next button checks this number even if the
		// request later fails.
		codePhone = phone;
		http.post(HttpActions.QUERYPHONEACTCODE, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d("phoneActCode:" + t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							String result = jsonObject.optString("result");
							// The body is read twice: as a JSONObject for the result codes and
							// with Gson into PhoneActCode for storage.
							if (!TextUtils.isEmpty(result)
									&& result.equals("000000")) {
								Gson gson = new Gson();
								Type type = new TypeToken<PhoneActCode>() {
								}.getType();
								PhoneActCode phoneActCode = gson.fromJson(t,
										type);
								JSONObject userPhoneInfo = jsonObject
										.optJSONObject("userPhoneInfo");
								// The countdown and the stored code only start when userPhoneInfo
								// is present. The stored valid time is now plus 90 s, and the
								// platform code is kept as the key for restoring later.
								if (userPhoneInfo != null) {
									startCountDownTimer(90*1000);
									phoneActCode.getUserPhoneInfo().setValid(
											System.currentTimeMillis() + 90
													* 1000);
									phoneActCode.getUserPhoneInfo().setKey(platformCode);
									SecurityCodeActivity.lastPhoneActCode = phoneActCode;
									
									etCode.requestFocus();
								}
							} 
							
							// Checked separately from "result", so a resultCode of "400" shows
							// resultDesc whether or not the request succeeded.
							String resultCode = jsonObject.optString("resultCode");
							String resultDesc = jsonObject.optString("resultDesc");
							if (!TextUtils.isEmpty(resultCode)
									&&resultCode.equals("400")) {
								toast(resultDesc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							toast("获取验证码失败，请重新获取");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						toast("获取验证码失败，请重新获取");
						dismissdialog();
						// The button is reset after cancelling the timer, so a stale onFinish
						// cannot fire later.
						cancelCountDownTimer();
						setCodeBtnEnabled(true);
					}
				});
	}
	
	/**
	 * 格式化手机号
	 * @param mobile 手机号
	 * @return 带 +86 前缀并分段的手机号
	 */
	private String formatNum(String mobile) {
		String phone = "";
		if (!TextUtils.isEmpty(mobile)) {
			phone = "+86" + "  " + mobile.substring(0, 3) + " "
					+ mobile.substring(3, 7) + " " + mobile.substring(7, 11);
		}

		return phone;
	}

	/**
	 * Drives the code button's label while a code is pending and re-enables the button when time
	 * runs out.
	 */
	protected class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 89600 ms left shows as 89.
			btnCode.setText(millisUntilFinished / 1000 + "秒再获取");
			btnCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			setCodeBtnEnabled(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in this order and stop at the first failure: name entered, name matches the
		// stored name (the child's name for parents), a code was requested, a number is known,
		// that number matches any stored mobile, and a code was entered.
		case R.id.nextBtn:
			
			String secName = etName.getText().toString();
			String secCode = etCode.getText().toString();
			String secPhone = etPhone.getText().toString();
			
			if (TextUtils.isEmpty(secName)) {
				toast("请先输入姓名");
				return;
			}

			String name = mJyUser.getName();
			if (UserType.PARENT.toString().equals(userType)) {
				name = mJyUser.getChildName();
			}

			if (!secName.equals(name)) {
				toast("姓名错误");
				return;
			}

			if (SecurityCodeActivity.lastPhoneActCode == null) {
				toast("请先获取验证码");
				return;
			}
			
			if(codePhone == null) {
				toast("请先输入手机号，获取验证码");
				return;
			}
			
			if(!codePhone.equals(secPhone)){
				// The field is quietly reset to the number that received the code, and the check
				// goes on with codePhone.
				etPhone.setText(codePhone);
			}
			
			if(!TextUtils.isEmpty(mJyUser.getMobnum())&&!codePhone.equals(mJyUser.getMobnum())) {
				toast("手机号码错误");
				return;
			}
			
			if (TextUtils.isEmpty(secCode)) {
				toast("验证码不能为空");
				return;
			}

			saveYXJUser(secName, codePhone, secCode);
			break;
			
		case R.id.clear:
			etPhone.setText("");
			break;

		case R.id.codeBtn:
			// The number must be non-empty, pass StringFunction.isPhoneValid and equal any stored
			// mobile. With no stored mobile, the account is checked with accValidate before a code
			// is requested.
			String phone = etPhone.getText().toString();
			if(TextUtils.isEmpty(phone)) {
				toast("手机号不能为空");
				return;
			}
			
			if(!StringFunction.isPhoneValid(phone)) {
				toast("请输入正确手机号");
				return;
			}
			
			if(!TextUtils.isEmpty(mJyUser.getMobnum())&&!phone.equals(mJyUser.getMobnum())) {
				toast("手机号码错误");
				return;
			}

			if (TextUtils.isEmpty(mJyUser.getMobnum())) {
				accValidate(phone);
			}else{
				getSecurityCode(phone);
			}
			
			break;
			
		case R.id.leftBtn:
			finish();
			break;
		}
	}

	/**
	 * 验证手机号
	 * 
	 * @param phone
	 */
	private void accValidate(final String phone) {
		// A result of "301002" shows desc and stops there. Any other result, empty included, goes
		// on to request a code. An empty or non-JSON body does neither.
		AjaxParams params = new AjaxParams();
		params.put("username", phone);
		params.put("accountType", userType);
		if(mJyUser != null){
			String phoneNum = mJyUser.getMobnum();
			// The platform codes are only sent when the user's stored mobile equals the phone
			// being checked.
			if(!TextUtils.isEmpty(phoneNum)&&phoneNum.equals(phone)){
				params.put("platformCode",mJyUser.getPlatformCode());
				params.put("loginPlatformCode",mJyUser.getLoginPlatformCode());
			}
			android.util.Log.d("T9", " miss login "+" platformCode = " +mJyUser.getPlatformCode() +" loginPlatformCode = " +mJyUser.getLoginPlatformCode());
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
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String result = jsonObject.optString("result");
							String desc = jsonObject.optString("desc");
							if (!TextUtils.isEmpty(result)
									&& result.equals("301002")) {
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

	private void bindPhone(String code) {
		// Uses the same 210-second grace past the valid time as saveYXJUser. With no stored code,
		// it skips the check and binds anyway.
		if (SecurityCodeActivity.lastPhoneActCode != null
				&& System.currentTimeMillis() > SecurityCodeActivity.lastPhoneActCode
						.getUserPhoneInfo().getValid() + 210 * 1000) {
			Toast.makeText(getBaseContext(), "验证码已过期", Toast.LENGTH_SHORT)
					.show();
		} else {
			BindManager manager = new BindManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {
				public void OnStart() {
					showDialog();
				}

				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), error,
								Toast.LENGTH_SHORT).show();
					}
				}

				public void OnEnd(BaseResponse result) {
					dismissdialog();
					if (result != null) {
						// On success the stored user is reloaded, updated with codePhone and saved
						// again, so other screens reading "eyu.user" see the new number.
						if (result.getResult().equals("000000")) {
							JyUser user = (JyUser) EyuApplication.I
									.readObject("eyu.user");
							user.setMobnum(codePhone);
							EyuApplication.I.saveObject(user,
									"eyu.user");
							setResult(RESULT_OK);
							finish();
							// The code is cleared so the next time this screen opens it does not
							// restore the number or the countdown.
							SecurityCodeActivity.lastPhoneActCode = null;
						} else {
							Toast.makeText(getBaseContext(),
									result.getDesc(), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(getBaseContext(),
								R.string.setting_bind_phone_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			manager.bind(codePhone, code);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from updating views after the activity is destroyed.
		cancelCountDownTimer();
		super.onDestroy();
	}

	/**
	 * Shows the text in a custom layout with the platform's default duration.
	 */
	protected void toast(String msg) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.toast_yunxiaojia, null);
		Toast toast = new Toast(this);
		toast.setView(layout);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(msg);
		toast.show();
	}

	/**
	 * 保存用户信息并绑定手机号
	 */
	private void saveYXJUser(final String name, final String phone,
			final String code) {
		// The expiry check only runs when a code is stored. The next button has already made sure
		// one is.
		if (SecurityCodeActivity.lastPhoneActCode != null
				&& System.currentTimeMillis() > SecurityCodeActivity.lastPhoneActCode
						.getUserPhoneInfo().getValid() + 210 * 1000) {
			Toast.makeText(getBaseContext(), "验证码已过期", Toast.LENGTH_SHORT)
					.show();
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("platformCode", mJyUser.getPlatformCode());
				json.put("personid", mJyUser.getPersonid());
				// Parents send the name they typed as childname. Everyone else sends the stored
				// name, which the next button has already checked against the input.
				if (UserType.PARENT.toString().equals(userType)) {
					json.put("childname", name);
				} else {
					json.put("name", mJyUser.getName());
				}
				json.put("usertype", mJyUser.getSusertype());
				json.put("mobnum", phone);
				json.put("actCode", code);

				// Accounts without a stored mobile add the bind flag and the session id, so this
				// same call also binds the phone.
				if (TextUtils.isEmpty(mJyUser.getMobnum())) {
					json.put("isBindPhone", "1");
					json.put("usessionid", mJyUser.getUsessionid());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			BaseWebLoadManager manager = new BaseWebLoadManager();
			manager
					.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

						public void OnStart() {
							showDialog();
						}

						public void OnError(String error) {
							// An empty error leaves the progress dialog showing, because
							// dismissdialog runs only inside this branch.
							if (!TextUtils.isEmpty(error)) {
								dismissdialog();
								Toast.makeText(getBaseContext(), error,
										Toast.LENGTH_SHORT).show();
							}
						}

						public void OnEnd(String result) {
							dismissdialog();
							if (result != null) {
								JSONObject object = null;
								try {
									object = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A null or non-JSON body both show the generic failure toast. The
								// saved user is left unchanged.
								if (object != null) {
									if ("000000".equals(object
											.optString("result"))) {
										JyUser user = (JyUser) EyuApplication.I
												.readObject("eyu.user");
										user.setMobnum(codePhone);
										EyuApplication.I.saveObject(user,
												"eyu.user");
										setResult(RESULT_OK);
										finish();
										SecurityCodeActivity.lastPhoneActCode = null;
									} else {
										toast(object.optString("desc"));
									}
								} else {
									toast("验证失败");
								}
							} else {
								toast("验证失败");
							}
						}
					});
			manager.startJsonLoad(HttpActions.EDU_MESSAGER
					+ "account/saveYXJUser", json);
		}
	}

	/**
	 * Shows the clear button while the phone field has text and hides it when the field is empty.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("--code--beforeTextChanged:" + s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("--code--onTextChanged:" + s);
			if(TextUtils.isEmpty(s)) {
				btnClear.setVisibility(View.GONE);
			}else {
				btnClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("--code--afterTextChanged:" + s);
		}

	};

	
	/**
	 * Enables the next button only while a code is typed. Clearing the code greys it out with a
	 * flat background.
	 */
	private TextWatcher codeChangeListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(TextUtils.isEmpty(s)) {
				btnNext.setBackgroundColor(0xff9ae580);
				btnNext.setEnabled(false);
			}else {
				btnNext.setBackgroundResource(R.drawable.login_btn);
				btnNext.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

}
