/*
 * Robolectric tests of the phone verification screen for accounts without a mobile number. A code
 * is requested through the screen and its value is read back from the server's account API.
 * codeAged moves the expiry back in both the static SecurityCodeActivity.lastPhoneActCode copy and
 * the server's map, so reopening the screen behaves as if time had passed. The cases are a wrong
 * code refused by the server, the countdown resumed on reopening, a late but valid code accepted
 * and saved, an expired code refused on the device, and the parent variant.
 */
package net.cylalix.app.eyu.ui.login;

import static net.cylalix.app.eyu.SignedIn.clickFor;
import static net.cylalix.app.eyu.SignedIn.lastToast;
import static net.cylalix.app.eyu.SignedIn.type;
import static net.cylalix.app.eyu.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import schoolserver.AccountApi;
import schoolserver.SchoolServer;

/** ui.login.VerifyPhoneActivity, the code checked by the server alone, its expiry, the countdown restored. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SpaceRig.server();
        // The code copy is a static field and would otherwise carry over from the previous test.
        SecurityCodeActivity.lastPhoneActCode = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static VerifyPhoneActivity open() {
        return Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
    }

    private static int secondsLeft(Activity a) {
        // During the countdown the button shows a number plus a fixed suffix, e.g. "58秒再获取" parses
        // to 58; its plain label makes parseInt throw NumberFormatException.
        return Integer.parseInt(((Button) a.findViewById(R.id.codeBtn)).getText().toString().replace("秒再获取", ""));
    }

    /**
     * Moves the code's time of expiry back, in the screen's copy and the server's, as if that many seconds had passed
     * (both read the wall clock).
     */
    @SuppressWarnings("unchecked")
    private void codeAged(int seconds) throws Exception {
        PhoneActCode.UserPhoneInfo info = SecurityCodeActivity.lastPhoneActCode.getUserPhoneInfo();
        // Expiry is held in milliseconds, so aging 30 seconds moves it back by 30000.
        info.setValid(info.getValid() - seconds * 1000L);
        // The server keeps codes in a private map keyed by phone; slot 1 of each entry holds the
        // expiry as a millisecond string and is set equal to the screen's value.
        Field codes = AccountApi.class.getDeclaredField("codes");
        codes.setAccessible(true);
        ((Map<String, String[]>) codes.get(server.accounts)).get(info.getPhone())[1] = String.valueOf(info.getValid());
    }

    /** Opens the screen for a user without a mobile number and has a code sent to a free number. */
    private VerifyPhoneActivity codeRequested() throws Exception {
        SignedIn.as("newteacher");
        VerifyPhoneActivity activity = open();
        type(activity, R.id.et_phone, "13800000001");
        clickFor(activity, R.id.codeBtn);
        // The first number is already registered, so the screen toasts and, as the next assert
        // shows, requests no code for it.
        waitFor(() -> "该手机号已被注册".equals(lastToast()));
        assertTrue(server.requests("/account/queryPhoneActCode").isEmpty());
        type(activity, R.id.et_phone, "13912345678");
        clickFor(activity, R.id.codeBtn);
        waitFor(() -> SecurityCodeActivity.lastPhoneActCode != null);
        return activity;
    }

    @Test
    public void codeCheckedByTheServerCountdownRestoredAndAccountSaved() throws Exception {
        VerifyPhoneActivity first = codeRequested();
        String code = server.accounts.code("13912345678");
        // The screen's copy holds no code value, so only the server can check what is typed.
        assertEquals(null, SecurityCodeActivity.lastPhoneActCode.getUserPhoneInfo().getActCode());
        // About 60 seconds are left after 30 seconds of aging, so the countdown starts near 90; 88
        // leaves room for time already spent.
        assertTrue(secondsLeft(first) >= 88);
        type(first, R.id.et_name, "张老师");
        // Picks a six-digit value that is sure to differ from the real code.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(first, R.id.securityCode, wrong);
        clickFor(first, R.id.nextBtn);
        waitFor(() -> "验证码错误".equals(lastToast()));
        // The wrong code reached the server as actCode and was refused there; account 1003 still
        // has no mobile.
        assertEquals(wrong, server.requests("/edu/account/saveYXJUser").get(0).param("actCode"));
        assertEquals("", server.accounts.mobile("1003"));
        first.finish();
        codeAged(30);

        VerifyPhoneActivity again = open();
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        assertFalse(again.findViewById(R.id.codeBtn).isEnabled());
        // The main looper is drained so posted countdown updates have run before the button text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Math.abs(secondsLeft(again) - 60) <= 1);
        again.finish();
        // A further 100 seconds makes 130 in all: past the 90-second countdown but still a code
        // the server accepts, as the next part shows.
        codeAged(100);

        // the countdown has ended and the code is still kept: the button shows its word, and the server takes the code
        VerifyPhoneActivity late = open();
        assertEquals("13912345678", ((EditText) late.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("获取验证码", ((Button) late.findViewById(R.id.codeBtn)).getText().toString());
        type(late, R.id.et_name, "张老师");
        type(late, R.id.securityCode, code);
        late.findViewById(R.id.nextBtn).performClick();
        waitFor(late::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(late).getResultCode());
        assertEquals("13912345678", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
        assertEquals("13912345678", server.accounts.mobile("1003"));
        // A successful save clears the static code copy.
        assertEquals(null, SecurityCodeActivity.lastPhoneActCode);
    }

    @Test
    public void expiredCodeIsRefusedAndNotRestored() throws Exception {
        VerifyPhoneActivity activity = codeRequested();
        String code = server.accounts.code("13912345678");
        // At 301 seconds the screen refuses the code itself, and no save request reaches the
        // server.
        codeAged(301);
        type(activity, R.id.et_name, "张老师");
        type(activity, R.id.securityCode, code);
        assertEquals("验证码已过期", clickFor(activity, R.id.nextBtn));
        assertTrue(server.requests("/edu/account/saveYXJUser").isEmpty());
        activity.finish();

        VerifyPhoneActivity again = open();
        // An expired code is not restored: the phone field is empty and the static copy is
        // cleared.
        assertEquals("", ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("获取验证码", ((Button) again.findViewById(R.id.codeBtn)).getText().toString());
        assertEquals(null, SecurityCodeActivity.lastPhoneActCode);
    }

    @Test
    public void parentTypeComesFromThePreferencesAndTheChildsNameIsAsked() throws Exception {
        SignedIn.as("parent");
        VerifyPhoneActivity activity = open();
        assertEquals("请输入您孩子的姓名", ((EditText) activity.findViewById(R.id.et_name)).getHint().toString());
        type(activity, R.id.et_name, "李华");
        // The first name is refused; the second gets past the name check and stops on the missing
        // code.
        assertEquals("姓名错误", clickFor(activity, R.id.nextBtn));
        type(activity, R.id.et_name, "李小明");
        assertEquals("请先获取验证码", clickFor(activity, R.id.nextBtn));
    }
}
