/*
 * Drives the space home screen under Robolectric against a SchoolServer that SpaceRig starts
 * before each test, signed in as a teacher. setUp builds the activity, pulls the inner ListView
 * out of the pull-to-refresh wrapper, finds the bottom comment box, and waits for the first page
 * of ten entries, so every test starts from the same seeded feed. adapter() unwraps the header
 * adapter to reach the SpatialHomeAdapter, and row() asks it for a fresh view, so assertions read
 * the entries' current state. send() is the shared path for both comments and forwards, and
 * tearDown stops the server started in setUp.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import static net.cylalix.app.eyu.ui.spatial.SpaceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialHomeAdapter;
import net.cylalix.app.eyu.utils.HttpActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import schoolserver.SchoolServer;

/** The space home against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpatialHomeTest {

    private SchoolServer server;
    private SpatialHomeActivity home;
    private ArchivesPullToRefreshAutoLoadListView pull;
    private ListView list;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        server = SpaceRig.server();
        SignedIn.as("teacher");
        // setup() takes the activity through create, start and resume, which is what sends the
        // first feed request.
        home = Robolectric.buildActivity(SpatialHomeActivity.class).setup().get();
        pull = (ArchivesPullToRefreshAutoLoadListView) home.findViewById(R.id.listView);
        list = pull.getRefreshableView();
        edit = (EditText) home.findViewById(R.id.edit_bottom_comment);
        // Tests index rows 0 to 3 of this first page, so nothing may run before those ten entries
        // are in getLoadData.
        await(() -> home.getLoadData().size() == 10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list adds its own header views, so getAdapter returns a HeaderViewListAdapter; the
     * wrapped adapter's positions match getLoadData indices, which is what row() relies on.
     */
    private SpatialHomeAdapter adapter() {
        return (SpatialHomeAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * A null convertView makes the adapter inflate and bind a new row from its data, so after a
     * praise or comment the count read here is current without waiting for the list to lay out
     * again.
     */
    private View row(int position) {
        return adapter().getView(position, null, list);
    }

    private void send(String text) {
        // Robolectric's window reports no focused view of its own
        shadowOf(home).setCurrentFocus(edit);
        edit.setText(text);
        home.findViewById(R.id.btn_bottom_comment_send).performClick();
        // Advancing the main looper by 300 ms runs the work the click posted, including delayed
        // posts, before the caller starts waiting on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void showsPagesOfEachKindPraisesCommentsForwardsAndPublishes() {
        // The seeded first page opens with one entry of each kind: a post, the photo entry, a
        // plain text entry and, at row 3, a forward whose text holds both its reason and the
        // forwarded article line.
        assertTrue(SpaceRig.texts(row(0)).contains("《春季运动会通知》"));
        assertTrue(SpaceRig.texts(row(1)).contains("《运动会彩排》"));
        assertTrue(SpaceRig.texts(row(2)).contains("今天孩子很开心"));
        String forward = SpaceRig.texts(row(3));
        assertTrue(forward, forward.contains("转给大家看看") && forward.contains("发表了文章 《家长会安排》"));

        // A full first page of ten leaves more to load.
        assertTrue(adapter().isHasMoreData());
        // the list scrolled to its last row
        ((AbsListView.OnScrollListener) list).onScroll(list, list.getCount() - 3, 3, list.getCount());
        // Ten plus the two entries of the next page.
        await(() -> home.getLoadData().size() == 12);
        // Request 0 is the first page and request 1 the page fetch that the scroll set off, sent
        // with startid 3.
        assertEquals("3", server.requests("/space/feed/list").get(1).param("startid"));
        // A page of only two entries turns further loading off.
        assertFalse(adapter().isHasMoreData());
        // praise the photo entry
        row(1).findViewById(R.id.layout_praise).performClick();
        await(() -> server.requests("/space/feed/praise").size() == 1);
        assertEquals("1", ((TextView) row(1).findViewById(R.id.tv_praise)).getText().toString());
        // The server id sent is 11, not the row position 1: praise goes by the entry's own id.
        assertEquals("11", server.requests("/space/feed/praise").get(0).param("id"));

        // comment on the post: an empty comment can't be sent
        row(0).findViewById(R.id.layout_comment_num).performClick();
        // The 200 ms let the comment box open and take the comment hint before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("评论", edit.getHint().toString());
        edit.setText(" ");
        // Whitespace-only text keeps the send button disabled.
        assertFalse(home.findViewById(R.id.btn_bottom_comment_send).isEnabled());
        send("好的");
        await(() -> server.requests("/space/feed/comment").size() == 1);
        assertEquals("12", server.requests("/space/feed/comment").get(0).param("id"));
        // The seeded post already had one comment, so a successful comment shows 2.
        assertEquals("2", ((TextView) row(0).findViewById(R.id.tv_comment_num)).getText().toString());

        // forward the forwarded post
        row(3).findViewById(R.id.layout_share).performClick();
        // The same bottom box is reused: a share click swaps its hint to the forward reason.
        assertEquals("转发理由", edit.getHint().toString());
        send("一起看");
        await(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
        // The forward goes by the forwarded entry's id 9.
        assertEquals("9", server.requests("/space/feed/forward").get(0).param("id"));

        // the publish panel opens the two publish screens; a post's title opens its detail
        home.findViewById(R.id.iv_publish).performClick();
        // The publish panel is read from the application shadow; its children 1 and 2 open the
        // photo and post publish screens.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) panel.getContentView()).getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // started by the click just before it.
        assertEquals(SpatialPublishPhotoActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_publish).performClick();
        ((ViewGroup) panel.getContentView()).getChildAt(2).performClick();
        assertEquals(SpatialPublishPostActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(0).findViewById(R.id.tv_post_title).performClick();
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("PostId"));
        // a forward's title opens the forwarded post: the seed's, and on the home opened again the one just made
        row(3).findViewById(R.id.tv_forward_post_title).performClick();
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("PostId"));
        // A new home activity loads the feed again, with the forward made above now at the top.
        home = Robolectric.buildActivity(SpatialHomeActivity.class).setup().get();
        list = ((ArchivesPullToRefreshAutoLoadListView) home.findViewById(R.id.listView)).getRefreshableView();
        // Waiting on both the size and the first entry's content makes sure the new forward is the
        // row that gets clicked next.
        await(() -> home.getLoadData().size() == 10 && "一起看".equals(home.getLoadData().get(0).content));
        row(0).findViewById(R.id.tv_forward_post_title).performClick();
        // Forwarding the forward still points at post 2, the article the seeded forward carried,
        // not at the forward itself.
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("PostId"));
    }

    @Test
    public void aCommentDraftIsKeptPerEntryAndPerRepliedComment() {
        row(0).findViewById(R.id.layout_comment_num).performClick();
        edit.setText("草稿");
        // Hiding the soft keyboard is what stores the text typed so far as the draft for the open
        // entry.
        home.onSoftKeyBoardVisible(false, 0, 0);
        row(1).findViewById(R.id.layout_comment_num).performClick();
        // Another entry opens with an empty box; the first entry's draft does not carry over.
        assertEquals("", edit.getText().toString());
        // replying to the post's comment by 李华 keeps its own draft
        ((ViewGroup) row(0).findViewById(R.id.layout_comment_content)).getChildAt(0).performClick();
        assertEquals("回复李华：", edit.getHint().toString());
        // A reply target has its own draft, separate from the entry's draft.
        assertEquals("", edit.getText().toString());
        row(0).findViewById(R.id.layout_comment_num).performClick();
        // Reopening the entry's comment brings its draft back.
        assertEquals("草稿", edit.getText().toString());

        send("草稿");
        List<SpatialCommentBean> comments = home.getLoadData().get(0).commentList;
        await(() -> comments.get(comments.size() - 1).id != null); // the server has answered
        row(0).findViewById(R.id.layout_comment_num).performClick();
        // Once the server has taken the comment, the entry's draft is cleared.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void aPraiseTheServerDoesNotTakeIsUndone() {
        // Points HttpActions at an address where the praise request fails, as the failure toast
        // awaited next shows.
        HttpActions.server = "http://127.0.0.1:1";
        row(1).findViewById(R.id.layout_praise).performClick();
        await(() -> "点赞失败".equals(ShadowToast.getTextOfLatestToast()));
        // The praise shown at once is taken back: the count returns to 0 and no praise stays in
        // the entry's list.
        assertEquals("0", ((TextView) row(1).findViewById(R.id.tv_praise)).getText().toString());
        assertTrue(home.getLoadData().get(1).praiseList.isEmpty());
    }
}
