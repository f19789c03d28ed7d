/*
 * Drives the phone verification screen against the SchoolServer. The first test covers the local
 * number checks, the rule that a teacher must use the number on record, the code countdown, the
 * local child-name check, a code the server rejects and an accepted code that saves the number.
 * The second test points the app at a closed port to see a failed code request. Toasts come from
 * SignedIn's helpers, and the countdown is moved on with the main looper's clock.
 */
package net.cylalix.app.eyu.ui;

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
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.utils.HttpActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import schoolserver.SchoolServer;

/** ui.VerifyPhoneActivity against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SpaceRig.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static VerifyPhoneActivity open() {
        return Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
    }

    /**
     * Reads the number from the countdown text, for example 88 from 88秒再获取; any other button text
     * throws NumberFormatException.
     */
    static int secondsLeft(Button codeBtn) {
        return Integer.parseInt(codeBtn.getText().toString().replace("秒再获取", ""));
    }

    @Test
    public void numbersCheckedCodeCountsDownNameCheckedAndAccountSaved() throws Exception {
        SignedIn.as("teacher");
        VerifyPhoneActivity teacher = open();
        assertEquals("手机号不能为空", clickFor(teacher, R.id.codeBtn));
        type(teacher, R.id.et_phone, "1380000");
        assertEquals("请输入正确手机号", clickFor(teacher, R.id.codeBtn));
        type(teacher, R.id.et_phone, "13912345678");
        assertEquals("请使用已登记手机 :13800000001 进行验证！", clickFor(teacher, R.id.codeBtn));
        // None of the three refusals sent a code request to the server.
        assertTrue(server.requests("/account/queryPhoneActCode").isEmpty());

        SignedIn.as("parent");
        VerifyPhoneActivity activity = open();
        assertEquals("请输入您孩子的姓名", ((EditText) activity.findViewById(R.id.et_name)).getHint().toString());
        type(activity, R.id.et_phone, "13912345678");
        Button codeBtn = activity.findViewById(R.id.codeBtn);
        codeBtn.performClick();
        waitFor(() -> codeBtn.getText().toString().endsWith("秒再获取"));
        int left = secondsLeft(codeBtn);
        // The countdown starts near 90, and a tick or two may pass before the text is read.
        assertTrue(left >= 88 && left <= 90);
        assertFalse(codeBtn.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds on the looper's clock take ten off the count, give or take one tick.
        assertTrue(Math.abs(left - 10 - secondsLeft(codeBtn)) <= 1);
        String code = server.accounts.code("13912345678");

        type(activity, R.id.et_name, "李华");
        // Picks a code that differs from the issued one; 111111 is used only when the real code is
        // 000000.
        type(activity, R.id.securityCode, "000000".equals(code) ? "111111" : "000000");
        // The name is checked on the screen, so its toast is there right after the click, while
        // the server's answer to a wrong code needs waitFor.
        assertEquals("姓名错误", clickFor(activity, R.id.nextBtn));
        type(activity, R.id.et_name, "李小明");
        clickFor(activity, R.id.nextBtn);
        waitFor(() -> "验证码错误".equals(lastToast()));

        type(activity, R.id.securityCode, code);
        activity.findViewById(R.id.nextBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13912345678", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
        assertEquals("13912345678", server.accounts.mobile("1002"));
        assertEquals("李小明", server.requests("/edu/account/saveYXJUser").get(1).param("childname"));

        // After the full 90 s the button is usable again with its retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(codeBtn.isEnabled());
        assertEquals("重新获取", codeBtn.getText().toString());
    }

    @Test
    public void codeRequestThatGetsNoAnswerIsToldAndTheButtonComesBack() throws Exception {
        SignedIn.as("parent");
        VerifyPhoneActivity activity = open();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Leaving the block closes the socket, so the port it took now refuses connections;
            // the sign-in above already ran against the real server.
            HttpActions.server = "http://127.0.0.1:" + closed.getLocalPort();
        }
        type(activity, R.id.et_phone, "13912345678");
        activity.findViewById(R.id.codeBtn).performClick();
        waitFor(() -> "获取验证码失败，请重新获取".equals(lastToast()));
        assertTrue(activity.findViewById(R.id.codeBtn).isEnabled());
    }
}
