/*
 * Covers the post detail screen, its full-text screen, writing an article with an inline picture,
 * and the category and visibility pickers, under Robolectric against a SchoolServer started before
 * each test, signed in as a teacher. next() checks which screen a click started and builds that
 * activity from the intent, and giveBack hands the child's result code and intent to the parent.
 * Together they run each picker round trip as on a device. A test must take the request intent
 * with peekNextStartedActivity before next() removes it with getNextStartedActivity, since
 * giveBack needs that same intent.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import static net.cylalix.app.eyu.ui.spatial.SpaceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import schoolserver.SchoolServer;

/** A post's detail and writing an article, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpatialPostTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = SpaceRig.server();
        SignedIn.as("teacher");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The child is built from the very intent that was started, so it sees the same extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Returns what screen gave back to from, as its onActivityResult hears it. */
    private static void giveBack(Activity from, Intent request, Activity screen) {
        // receiveResult calls from's onActivityResult with the code and data the child set before
        // finishing.
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void detailShowsThePostAndOpensItsWholeText() {
        final SpatialPostDetailActivity detail = Robolectric.buildActivity(SpatialPostDetailActivity.class,
                new Intent().putExtra("PostId", "1")).setup().get();
        // The detail fills in once the post loads, so the title is awaited before the other fields
        // are read.
        await(() -> text(detail, R.id.tv_title).length() > 0);
        assertEquals("春季运动会通知", text(detail, R.id.tv_title));
        assertEquals("王明", text(detail, R.id.tv_user_name));
        assertTrue(text(detail, R.id.tv_publish_date).startsWith("2024-04-"));
        assertEquals("浏览4次", text(detail, R.id.tv_browse_num));
        assertEquals("1", text(detail, R.id.tv_praise));
        assertEquals("1", text(detail, R.id.tv_comment_num));

        // Tapping the content opens the full text on its own screen.
        detail.findViewById(R.id.tv_content).performClick();
        SpatialPostContentActivity content = next(detail, SpatialPostContentActivity.class);
        assertEquals("文章内容", text(content, R.id.title));
        assertTrue(text(content, R.id.tv_content).startsWith("本周五举行春季运动会，请穿运动服。"));
    }

    @Test
    public void publishesAnArticleWithAPictureACategoryAndARange() throws Exception {
        final SpatialPublishPostActivity publish = Robolectric.buildActivity(SpatialPublishPostActivity.class).setup().get();
        View send = publish.findViewById(R.id.rightBtn6);
        send.performClick();
        // The title is checked before the content, so an empty form gets the title message.
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_title)).setText("运动会");
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        // The content editor's first child holds the blocks; block 0 is the text block the article
        // starts with.
        final ViewGroup blocks = (ViewGroup) ((ViewGroup) publish.findViewById(R.id.edit_content)).getChildAt(0);
        EditText text = (EditText) blocks.getChildAt(0);
        text.setText("精彩瞬间");
        // The cursor goes to the end of the four characters, so the picture goes in after the
        // text.
        text.setSelection(4);
        File picture = new File(publish.getCacheDir(), "run.png");
        // Writes a PNG file from fixed bytes, to be picked as the article's picture.
        Files.write(picture.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mPwmnDzPz7MMDIUAACrMKyBcltPlAAAAABJRU5ErkJggg=="));
        publish.findViewById(R.id.btn_add_photo).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_SELECTION", chosen));
        // The block count reaches three once the picture has been uploaded and inserted.
        await(() -> blocks.getChildCount() == 3);
        // The upload carries the signed-in teacher's user id.
        assertEquals("1001", server.requests("/space/post/upload").get(0).param("userid"));

        publish.findViewById(R.id.layout_category).performClick();
        // Peeking keeps the intent queued for next(), and the same intent is kept to hand the
        // result back.
        Intent request = shadowOf(publish).peekNextStartedActivity();
        final SpatialSelectCategoryActivity category = next(publish, SpatialSelectCategoryActivity.class);
        final ListView list = (ListView) category.findViewById(R.id.list_view);
        // Five category rows load.
        await(() -> list.getAdapter().getCount() == 5);
        // Row 2 is a child category that can be chosen.
        shadowOf(list).performItemClick(2);
        // Back on the picker finishes it with the chosen category as the result.
        category.onBackPressed();
        giveBack(publish, request, category);
        assertEquals("活动", text(publish, R.id.tv_category));

        publish.findViewById(R.id.layout_range).performClick();
        request = shadowOf(publish).peekNextStartedActivity();
        SpatialSelectRangeActivity range = next(publish, SpatialSelectRangeActivity.class);
        range.findViewById(R.id.lay_friend).performClick();
        // okBtn finishes the range picker with friend visibility chosen.
        range.findViewById(R.id.okBtn).performClick();
        giveBack(publish, request, range);
        assertEquals("好友可见", text(publish, R.id.tv_range));

        send.performClick();
        await(() -> server.requests("/space/post/add").size() == 1);
        await(publish::isFinishing);
        SchoolServer.Request add = server.requests("/space/post/add").get(0);
        assertEquals("运动会", add.param("title"));
        // The category chosen at row 2 is sent by its id 12.
        assertEquals("12", add.param("categoryid"));
        assertEquals("2", add.param("right")); // 好友可见
        // The content is the text followed by the picture in a paragraph, with a src pointing to
        // the server's image endpoint; the port and the image id vary from run to run.
        assertTrue(add.param("content"), add.param("content")
                .matches("精彩瞬间<p><img src=\"http://127\\.0\\.0\\.1:\\d+/space/post/image\\?id=\\d+\"/></p>"));

        // A new home lists the article first, with the picture markup stripped from its shown
        // content.
        final SpatialHomeActivity home = Robolectric.buildActivity(SpatialHomeActivity.class).setup().get();
        await(() -> home.getLoadData().size() == 10);
        assertEquals("运动会", home.getLoadData().get(0).title);
        assertEquals("精彩瞬间", home.getLoadData().get(0).content);
    }

    @Test
    public void parentCategoriesCannotBeChosenAndBackReturnsTheChosenOne() {
        final SpatialSelectCategoryActivity first = Robolectric.buildActivity(SpatialSelectCategoryActivity.class).setup().get();
        final ListView list = (ListView) first.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 5);
        // Row 3 is a parent category, which cannot be chosen.
        shadowOf(list).performItemClick(3);
        first.onBackPressed();
        // nothing chosen: the first child category, not its parent
        assertEquals("11", ((SpatialPostCategoryBean) shadowOf(first).getResultIntent()
                .getSerializableExtra("select_category")).id);

        // Opening the picker with "CategoryId" 21 preselects that category.
        final SpatialSelectCategoryActivity again = Robolectric.buildActivity(SpatialSelectCategoryActivity.class,
                new Intent().putExtra("CategoryId", "21")).setup().get();
        final ListView list2 = (ListView) again.findViewById(R.id.list_view);
        await(() -> list2.getAdapter().getCount() == 5);
        // leftBtn, the title bar's back button, returns the preselected category when nothing else
        // is tapped.
        again.findViewById(R.id.leftBtn).performClick();
        assertEquals("21", ((SpatialPostCategoryBean) shadowOf(again).getResultIntent()
                .getSerializableExtra("select_category")).id);
    }
}
