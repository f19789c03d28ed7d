/*
 * Robolectric tests drive GroupActivity against a SchoolServer that is started before each test
 * and stopped after it. Each test signs in with SignedIn.as before it builds the activity. The
 * list's adapter is filled after setup returns, so tests poll with SignedIn.waitFor before they
 * assert. rows() flattens the pinned section list into names, with "# " in front of header rows,
 * and server.requests shows which calls reached the server. Taps go through performItemClick or
 * through tap(), which sends raw touch events so the pinned header's own touch handling runs.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    /**
     * A new server is created for each test by startServer and stopped in stopServer.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SpaceRig.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every adapter item is cast to Contact to read its name, so header and group items alike must
     * be Contact instances. A null adapter gives an empty list instead of failing.
     */
    private static List<String> rows(PinnedSectionListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // View type 1 marks a section header. Any other type is a group row.
            boolean header = adapter.getItemViewType(i) == 1;
            names.add((header ? "# " : "") + ((Contact) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static PinnedSectionListView listOf(GroupActivity activity) {
        return activity.findViewById(R.id.pinsectionlistview);
    }

    /** No groups stored, the list is fetched from the server, shown in sections, and a group opens its chat. */
    @Test
    public void fetchesGroupsAndOpensChat() throws Exception {
        SignedIn.as("teacher");
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        PinnedSectionListView list = listOf(activity);
        SignedIn.waitFor(() -> list.getAdapter() != null);

        // Two sections, each header followed by its groups in display order. Position 4 in this
        // list is the first group under the second header.
        assertEquals(List.of("# 我的群", "三年级二班", "学校教师群", "# 我的常用讨论组", "家委会讨论组", "教研讨论组"),
                rows(list));
        // Five groups are stored after the fetch. The next test shows that stored groups are then
        // shown without a request.
        assertEquals(5, EyuApplication.I.getDaoSession().getGroupDao().count());
        // The request carries the personid that belongs to the "teacher" sign-in.
        assertEquals("1001", server.requests("/group/list").get(0).param("personid"));

        // Position 4 is the row right after the second header (index 3). The intent is expected to
        // carry that group's id, isOpen false and isGroup 1.
        list.performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("d201", intent.getStringExtra("chatId"));
        assertFalse(intent.getBooleanExtra("isOpen", true));
        assertEquals(1, intent.getIntExtra("isGroup", 0));

        // Building ChatActivity from the captured intent checks that its extras are enough for the
        // chat to show the group's name as its title.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("家委会讨论组", ((TextView) chat.findViewById(R.id.title)).getText().toString());
    }

    /** Stored groups are shown without asking the server: open ones first, rarely used discussion groups left out. */
    @Test
    public void storedGroupsInSectionOrderWithoutRequest() throws Exception {
        SignedIn.as("teacher");
        // The fifth constructor argument decides which non-open groups appear: d1 with 1 is shown
        // and d2 with 0 is not. The open group g1 is shown even with 0.
        EyuApplication.I.getDaoSession().getGroupDao().insertInTx(
                new Group(null, "d1", "讨论一", false, 1, null, null),
                new Group(null, "d2", "讨论二", false, 0, null, null),
                new Group(null, "g1", "开放一", true, 0, null, null));
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        PinnedSectionListView list = listOf(activity);
        SignedIn.waitFor(() -> list.getAdapter() != null);

        assertEquals(List.of("# 我的群", "开放一", "# 我的常用讨论组", "讨论一"), rows(list));
        // No request is made, because the database already holds groups.
        assertEquals(0, server.requests("/group/list").size());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // Position 2 is the second header. A click on a header starts nothing.
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** With no groups anywhere, the server is asked once, the empty view shows, and its retry asks once more. */
    @Test
    public void emptyAnswerShowsEmptyViewAndRetryAsksAgain() throws Exception {
        SignedIn.as("newteacher");
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        EmptyView empty = activity.findViewById(R.id.empty_view);
        SignedIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The short sleep and looper idle give any further request a chance to land, so a count of
        // 1 shows that no automatic second request happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests("/group/list").size());

        empty.performClick();
        SignedIn.waitFor(() -> server.requests("/group/list").size() == 2);
        // The empty view's second child holds the retry text. Waiting for it confirms that the
        // second empty answer was fully handled.
        SignedIn.waitFor(() -> ((TextView) empty.getChildAt(1)).getText().toString().equals("暂无数据，点击重试"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(listOf(activity).getAdapter());
    }

    /** A failed request still ends in the empty view, not an endless loading dialog. */
    @Test
    public void unreachableServerShowsEmptyView() throws Exception {
        SignedIn.as("teacher");
        // The server is stopped before the activity is built, so the first request fails.
        server.stop();
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        SignedIn.waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, EyuApplication.I.getDaoSession().getGroupDao().count());
    }

    /** A tap on the pinned header clicks the header (nothing opens), not the group row scrolled under it. */
    @Test
    public void pinnedHeaderTakesTapsOverItsRow() throws Exception {
        SignedIn.as("teacher");
        List<Group> groups = new ArrayList<>();
        // Twenty open groups make the list long enough to scroll past its first header. This
        // leaves the header pinned over a group row.
        for (int i = 0; i < 20; i++) {
            groups.add(new Group(null, "g" + i, "群" + i, true, 0, null, null));
        }
        EyuApplication.I.getDaoSession().getGroupDao().insertInTx(groups);
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        PinnedSectionListView list = listOf(activity);
        SignedIn.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Position 0 is the header and groups g0 to g19 sit at positions 1 to 20, so position 5
        // (g4) becomes the top row.
        list.setSelectionFromTop(5, 0);
        SignedIn.waitFor(() -> list.getFirstVisiblePosition() == 5);

        // y = 2 falls inside the pinned header, which covers the top child (g4). Nothing may open.
        tap(list, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Child 3 is at position 5 + 3 = 8, which holds g7 because g0 is at position 1.
        tap(list, list.getChildAt(3).getTop() + 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("g7", intent.getStringExtra("chatId"));
        assertTrue(intent.getBooleanExtra("isOpen", false));
    }

    /**
     * DOWN and UP share one down time and are 50 ms apart at x = 20. Idling the main looper for
     * 500 ms lets any click callback posted during the touch run before the caller checks for
     * started activities.
     */
    private static void tap(View view, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
