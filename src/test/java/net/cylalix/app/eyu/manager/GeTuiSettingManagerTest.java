/*
 * Runs the push id manager and the web load managers against the SchoolServer with the teacher
 * signed in. listened records every callback in one shared list: start as "start", an error as
 * "error " plus its text, a result as itself. Each request therefore adds two entries, and each
 * wait counts entries to know a request has ended.
 */
package net.cylalix.app.eyu.manager;

import static net.cylalix.app.eyu.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.utils.HttpActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

/** The push client id set and removed for the stored user; the web load manager's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiSettingManagerTest {

    private SchoolServer server;
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = SpaceRig.server();
        // Signing in stores the user the cid calls are made for; the assertions below find the
        // teacher under account id 1001.
        SignedIn.as("teacher");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private <T> AbstractWebLoadManager<T> listened(AbstractWebLoadManager<T> manager) {
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<T>() {
            public void OnStart() {
                heard.add("start");
            }

            public void OnError(String error) {
                heard.add("error " + error);
            }

            public void OnEnd(T result) {
                heard.add(result);
            }
        });
        return manager;
    }

    @Test
    public void cidIsRecordedThenForgottenForTheStoredPerson() throws Exception {
        GeTuiSettingManager manager = (GeTuiSettingManager) listened(new GeTuiSettingManager());
        manager.settingCid("cid-42", "alias-1001");
        waitFor(() -> heard.size() == 2);
        assertEquals("cid-42", server.accounts.cid("1001"));
        // The platform code is read from the first request the server recorded for the add-cid
        // action.
        assertEquals("P01", server.requests(HttpActions.GETUI_ADD_CID).get(0).param("platformCode"));
        manager.deleteCid();
        waitFor(() -> heard.size() == 4);
        assertNull(server.accounts.cid("1001"));
        assertEquals("start", heard.get(2));
        // heard still holds the first request's two entries, so the delete's start and end sit at
        // indices 2 and 3; its end result is a string that holds 000000.
        assertTrue(((String) heard.get(3)).contains("000000"));
    }

    @Test
    public void onEndGetsPaserJSONsValueAndAFailedRequestGoesToOnError() throws Exception {
        BindManager bind = (BindManager) listened(new BindManager());
        bind.bind("13912345678", "123456");
        waitFor(() -> heard.size() == 2);
        BaseResponse response = (BaseResponse) heard.get(1);
        assertEquals("200002", response.getResult());
        assertEquals("验证码错误", response.getDesc());

        // An unknown path gets a 404 from the server, which reaches OnError and not OnEnd.
        listened(new BaseWebLoadManager()).startLoadGet("/no/such/path", null);
        waitFor(() -> heard.size() == 4);
        assertEquals("start", heard.get(2));
        assertTrue(((String) heard.get(3)).startsWith("error HTTP 404"));
    }
}
