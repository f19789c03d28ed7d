package net.cylalix.app.eyu.ui.reset;

import android.app.Activity;

import net.cylalix.app.eyu.entity.PhoneActCode;

/** Only its static field is used: the last SMS code received, kept across the verification screens. */
public class SecurityCodeActivity extends Activity {

    public static PhoneActCode lastPhoneActCode;
}
