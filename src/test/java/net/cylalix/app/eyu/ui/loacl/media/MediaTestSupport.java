/*
 * A base class for the gallery and video chooser tests. Before each test it starts a SchoolServer,
 * creates a JyUser that uses the cloud for work, registers MediaProvider under the "media"
 * authority so that MediaStore URIs resolve to it, reports wifi as the active network and
 * registers an Events collector on the default EventBus. After each test it unregisters the
 * collector and stops the server. Subclasses add rows with store(), open a screen with open() once
 * storage is granted, tick cells with check() and switch connectivity with network().
 */
package net.cylalix.app.eyu.ui.loacl.media;

import static net.cylalix.app.eyu.SignedIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import schoolserver.SchoolServer;

/** What the gallery and video chooser tests share: the device's media store, the server stand-in, wifi, the EventBus. */
public abstract class MediaTestSupport {

    /** The device's media store: rows inserted through the ContentResolver, found by path, in the order asked for. */
    public static class MediaProvider extends ContentProvider {
        /**
         * One list serves every URI, so image and video rows share it. It keeps insertion order,
         * and each row's _id is its 1-based position.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes to the caller's ContentValues do not reach
            // the stored row.
            ContentValues row = new ContentValues(values);
            row.put("_id", rows.size() + 1);
            rows.add(row);
            // The returned URI ends in the new row's id. The first insert gives ".../1".
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                // The selection text is ignored. A null args array returns every row. Otherwise
                // args[0] is matched against _data, and rows with the same path all match.
                if (args == null || args[0].equals(row.getAsString("_data"))) {
                    found.add(row);
                }
            }
            if (sortOrder != null) {
                // The sort order is read as "column [DESC]", and only the first column is used.
                // Every matching row needs a long in that column. For example, "date_modified
                // DESC" over dates 100, 200, 300 returns 300, 200, 100.
                String[] order = sortOrder.split(" ");
                Comparator<ContentValues> byColumn = Comparator.comparingLong(r -> r.getAsLong(order[0]));
                found.sort(order.length > 1 && order[1].equals("DESC") ? byColumn.reversed() : byColumn);
            }
            // The projection must not be null. A column the row lacks comes back as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Keeps what the screens post on the EventBus. */
    public static class Events {
        /**
         * Bundles are kept in arrival order, and tests read the last one.
         */
        public final List<Bundle> bundles = new ArrayList<>();

        /**
         * greenrobot EventBus 2 finds subscriber methods named onEvent by convention, so only
         * posted Bundle events land here.
         */
        public void onEvent(Bundle bundle) {
            bundles.add(bundle);
        }
    }

    /**
     * Shared by the store, permission and connectivity helpers, so every screen and the provider
     * see the same application.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Events events = new Events();
    protected SchoolServer server;
    protected JyUser user;

    @Before
    public void startServerAndStore() throws Exception {
        server = SpaceRig.server();
        user = new JyUser();
        // This is the default for every test. A subclass may change it per case before it drives
        // an upload.
        user.setWorkUseBaiduCloud(true);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        network(ConnectivityManager.TYPE_WIFI);
        // The default EventBus is a process-wide singleton. Unregistering in stopServer keeps one
        // test's events out of the next test's collector.
        EventBus.getDefault().register(events);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    /** Puts the file into the media store under uri, dated in the given column. */
    protected File store(Uri uri, File file, String dateColumn, long date) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put(dateColumn, date);
        app.getContentResolver().insert(uri, values);
        return file;
    }

    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network, which means offline. Any other value reports a
        // connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the gallery or the video chooser with storage granted and waits for its grid to fill. */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // Storage is granted before the screen is built. Without it the gallery asks for the
        // permission instead of loading.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
        // More than one cell is awaited because grid cell 0 is not a media item. Its count only
        // passes 1 once a stored row is loaded.
        waitFor(() -> grid(activity).getCount() > 1);
        return activity;
    }

    protected static GridView grid(Activity screen) {
        return (GridView) screen.findViewById(R.id.gridGallery);
    }

    /** Taps the check mark of each grid cell at the given positions. */
    protected static void check(Activity screen, int... positions) {
        GridView grid = grid(screen);
        for (int position : positions) {
            // getView with a null convertView builds a fresh cell bound to that position. Clicking
            // its check mark runs the adapter's handler for that position even though the cell is
            // not attached to the grid.
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_check).performClick();
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String dialogTitle() {
        // Reads the title view of the most recently shown dialog, which must use the layout
        // containing nifty_title.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nifty_title)).getText().toString();
    }
}
