/*
 * Robolectric tests of the sign-in screen against a local SchoolServer that SpaceRig starts for
 * each test and points HttpActions at. signIn fills the account and password of a fresh
 * LoginActivity and presses login, and next reads which screen it started. Success is checked
 * through the stored user, the preference values and the home screen that opens. A second start
 * with the stored user skips the form.
 */
package net.cylalix.app.eyu.ui.login;

import static net.cylalix.app.eyu.ui.spatial.SpaceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.ui.spatial.view.SpatialHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The school app's start: signing in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = SpaceRig.server();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped afterwards.
        server.stop();
    }

    private static LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call on the same
        // activity sees a later start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void signsInStoresTheUserAndOpensTheHomeAndRefusesWrongInput() {
        // An empty password is refused before any wait, so no await is needed.
        signIn("teacher", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginActivity wrong = signIn("teacher", "654321");
        // A wrong password needs the server's answer, so the test waits for the toast; no screen
        // opens.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(wrong));

        final LoginActivity login = signIn("teacher", "123456");
        await(login::isFinishing);
        assertEquals(SpatialHomeActivity.class.getName(), next(login));
        assertEquals("1001", ((JyUser) EyuApplication.I.readObject("eyu.user")).getPersonid());
        assertEquals("1001", EyuPreference.I().getPersonId());
        assertEquals("1", EyuPreference.I().getUserType());
        assertEquals("session-1001", EyuPreference.I().getString("usessionid", ""));
        assertEquals("space-token-1001", EyuPreference.I().getString("1001_space_token", ""));

        // the stored user goes straight to the home next time
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SpatialHomeActivity.class.getName(), next(again));
    }

    @Test
    public void anAccountWithoutAMobileVerifiesItFirst() {
        final LoginActivity login = signIn("parent", "123456");
        // peek leaves the started intent in place, so the next line can still take it as a
        // for-result start.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(VerifyPhoneActivity.class.getName(), verify.getComponent().getClassName());
        // The login screen stays open until verification returns RESULT_OK, and only then opens
        // the home.
        assertTrue(!login.isFinishing());
        shadowOf(login).receiveResult(verify, Activity.RESULT_OK, null);
        assertEquals(SpatialHomeActivity.class.getName(), next(login));
    }
}
