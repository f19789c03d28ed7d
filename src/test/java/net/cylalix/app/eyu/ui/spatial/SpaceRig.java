/*
 * Test helpers shared by several screens' tests: starting the local SchoolServer, polling the main
 * looper until a condition holds, and dumping a view tree's visible texts. texts walks the tree
 * depth first through collect, writing one indented line per text. List rows are built through
 * their adapter, so their texts appear even when the rows are not laid out.
 */
package net.cylalix.app.eyu.ui.spatial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.cylalix.app.eyu.utils.HttpActions;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/** Shared by the space tests and the start tour: the server stand-in, waiting, reading screens. */
public final class SpaceRig {

    private SpaceRig() {
    }

    public static SchoolServer server() throws Exception {
        // Port 0 lets the system pick a free port; HttpActions.server then points the app's
        // requests at this server, so it has to run before any screen sends one.
        SchoolServer server = new SchoolServer(0).start();
        HttpActions.server = server.url();
        return server;
    }

    /** Runs the main looper until done holds, for at most 30 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass drains the main looper first, so posted callbacks can make the condition
            // true, and checks it before the deadline, so a condition met on the last pass still
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts a view shows, depth first, one per line; a list shows each of its rows. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, "");
        return out.toString();
    }

    private static void collect(View view, StringBuilder out, String indent) {
        // A view that is not visible is skipped along with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Text is trimmed and line breaks become spaces, so each view takes one line;
                // blank text adds nothing.
                out.append(indent).append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            ListAdapter adapter = (ListAdapter) list.getAdapter();
            int headers = 0;
            int rows = adapter == null ? 0 : adapter.getCount();
            // Headers get no row label or extra indent and footers are left out: one header and
            // two data rows give rows 3, so the header comes first, then row 0 and row 1.
            if (adapter instanceof HeaderViewListAdapter) {
                headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
                rows = headers + ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
            }
            for (int i = 0; i < rows; i++) {
                if (i >= headers) {
                    out.append(indent).append("- row ").append(i - headers).append('\n');
                }
                // Rows come from getView with no recycled view, so their texts come from the
                // adapter whether or not they are on screen.
                collect(adapter.getView(i, null, (ViewGroup) list), out, indent + (i >= headers ? "  " : ""));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
