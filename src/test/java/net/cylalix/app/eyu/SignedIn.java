package net.cylalix.app.eyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.login.LoginActivity;
import net.cylalix.app.eyu.utils.HttpActions;

import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a user signed in at the school server stand-in as the sign-in stores it, waits on the main looper,
 * typing and clicking with the toast that follows.
 */
public class SignedIn {

    /** Signs in with a seed account (password 123456), stores the user under "eyu.user" and the sign-in's preferences. */
    public static JyUser as(String account) throws Exception {
        String reply = FinalHttp.request("POST", HttpActions.url("/account/login"), "application/x-www-form-urlencoded",
                ("username=" + account + "&password=123456").getBytes(StandardCharsets.UTF_8));
        JsonObject json = new Gson().fromJson(reply, JsonObject.class);
        JyUser user = new Gson().fromJson(json.get("user"), JyUser.class);
        LoginActivity.store(user, json.get("token").getAsString());
        return user;
    }

    /** Runs the main looper until done holds (about 10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Types text into the screen's field id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the screen's view id, runs the main looper and gives the toast it shows, if any. */
    public static String clickFor(Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return lastToast();
    }

    /** The text of the last toast, plain or with the app's toast view. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
