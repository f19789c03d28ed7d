/*
 * Exercises the photo publish screen, the album picker and album creation, the album photo list
 * and the image preview under Robolectric, against a SchoolServer started before each test, signed
 * in as a teacher. The helpers stand in for what other screens would hand back: photoFiles writes
 * small real JPEGs to temp files, and publishWithPhotos clicks through the album and photo
 * pickers, answering each started intent with receiveResult. post() seeds the server over HTTP
 * without the app. Each test then checks what the screens sent by reading the server's recorded
 * requests per path, waiting with waitFor for loads and uploads to land first.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import static net.cylalix.app.eyu.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.imnjh.imagepicker.PhotoPickerActivity;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.SignedIn;
import net.cylalix.app.eyu.ui.archives.ArchivesPreviewImageActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.spatial.SpaceRig;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialPhotoListAdapter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialSelectAlbumAdapter;
import net.cylalix.app.eyu.utils.HttpActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.IntStream;

import schoolserver.SchoolServer;

/** Publishing photos, albums, album photos, against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SpatialPhotosTest {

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

    /**
     * Each call writes n temp files, each an 8x8 ARGB bitmap compressed to JPEG at quality 90, so
     * the screens decode real images; the "photo" + i prefix is what the first publish test finds
     * in its grid item.
     */
    private static ArrayList<String> photoFiles(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = File.createTempFile("photo" + i, ".jpg");
            // Try-with-resources closes the stream before the path is handed out, so the whole
            // JPEG is on disk when a screen reads it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /**
     * Counts only data rows: with 3 adapter items, one header and one footer this gives 1. It
     * gives -1 while no adapter is set, so a waitFor on a row count does not fail before the first
     * load.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Reports every item as visible (first 0, visible count equal to total), so first plus visible
     * reaches the total and the last row counts as shown to the list's auto-load listener.
     */
    private static void reachLastRow(ArchivesAutoListView list) {
        int count = list.getAdapter().getCount();
        list.onScroll(list, 0, count, count);
    }

    /**
     * Sends one MotionEvent at (10, 10) with down and event time both now. A lone DOWN left to run
     * for a while reads as a long press; DOWN then UP reads as a tap.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Only id and name are set, which is all the album picker result and the publish screen use in
     * these tests.
     */
    private static SpatialAlbumBean album(String id, String name) {
        SpatialAlbumBean bean = new SpatialAlbumBean();
        bean.id = id;
        bean.name = name;
        return bean;
    }

    /**
     * Writes the JSON body straight to the server's endpoint, bypassing the app, and fails the
     * test unless the answer is 200.
     */
    private void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * A null album skips the album picker and 0 photos skips the photo picker, so a test can leave
     * out either choice to reach a validation message.
     */
    private static SpatialPublishPhotoActivity publishWithPhotos(SpatialAlbumBean album, int photos) throws Exception {
        SpatialPublishPhotoActivity activity = Robolectric.buildActivity(SpatialPublishPhotoActivity.class).setup().get();
        if (album != null) {
            activity.findViewById(R.id.layout_select_album).performClick();
            Intent select = shadowOf(activity).getNextStartedActivity();
            assertEquals(SpatialSelectAlbumActivity.class.getName(), select.getComponent().getClassName());
            // receiveResult calls the activity's onActivityResult with the album under
            // "select_album", as the album picker would.
            shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("select_album", album));
        }
        if (photos > 0) {
            GridView grid = (GridView) activity.findViewById(R.id.gv_show_photos);
            // The last grid cell is the add cell; clicking it starts the photo picker.
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", photoFiles(photos)));
        }
        return activity;
    }

    @Test
    public void publishPhotosPreviewsUploadsEachAndSavesThemToTheAlbum() throws Exception {
        SpatialPublishPhotoActivity activity = publishWithPhotos(album("1", "春游"), 2);
        assertEquals("春游", text(activity, R.id.tv_select_album));
        GridView grid = (GridView) activity.findViewById(R.id.gv_show_photos);
        // Two picked photos plus the trailing add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(grid.getItemAtPosition(0).toString().contains("photo0")); // the add cell has no item
        assertNull(grid.getItemAtPosition(2));
        // Idling lets the grid lay out its child views before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView cell = (ImageView) grid.getChildAt(1).findViewById(R.id.iv_image);
        waitFor(() -> cell.getDrawable() != null); // a picked photo shows in the grid

        // Opening the second photo starts the preview at index 1, so its title reads 2 of 2.
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        ArchivesPreviewImageActivity previewActivity =
                Robolectric.buildActivity(ArchivesPreviewImageActivity.class, preview).setup().get();
        assertEquals(1, ((ViewPager) previewActivity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("2/2", text(previewActivity, R.id.title));
        ViewPager pages = (ViewPager) previewActivity.findViewById(R.id.view_pager);
        // The preview pager has a page for each picked photo, each with a decoded drawable.
        waitFor(() -> pages.getChildCount() == 2 && IntStream.range(0, 2) // and on its preview page
                .allMatch(i -> ((ImageView) pages.getChildAt(i)).getDrawable() != null));

        grid.performItemClick(null, 2, 2); // a second pick, for what is left of the 9, goes after the first
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The picker is capped at the 7 left: a limit of 9 less the 2 already picked.
        assertEquals(7, pick.getIntExtra("max_count", 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_SELECTION", photoFiles(1)));
        // Three photos plus the add cell.
        assertEquals(4, grid.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.editTv)).setText("春游合影");
        // rightBtn6 is the publish button in the title bar.
        activity.findViewById(R.id.rightBtn6).performClick();
        waitFor(activity::isFinishing);
        // One upload per photo, then a single save naming album 1, the typed text and all three
        // upload keys.
        assertEquals(3, server.requests("/space/album/upload").size());
        JsonObject save = server.requests("/space/album/save").get(0).json;
        assertEquals("1", save.get("albumid").getAsString());
        assertEquals("春游合影", save.get("content").getAsString());
        assertEquals(3, save.getAsJsonArray("photokey").size());
    }

    @Test
    public void publishRefusesWhatIsMissingOrTooLongRemembersTheAlbumAndTellsAFailedUpload() throws Exception {
        SpatialPublishPhotoActivity activity = publishWithPhotos(null, 0);
        // With no album picked the label keeps its default prompt.
        assertEquals("选择相册", text(activity, R.id.tv_select_album));
        activity.findViewById(R.id.rightBtn6).performClick();
        // The album check runs before the photo check, so this empty screen gets the album
        // message.
        assertEquals("请选择一个上传的相册", ShadowToast.getTextOfLatestToast());

        activity = publishWithPhotos(album("1", "春游"), 0);
        activity.findViewById(R.id.rightBtn6).performClick();
        assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());

        activity = publishWithPhotos(null, 1);
        // The album picked on the previous publish screen is filled in without picking again.
        assertEquals("春游", text(activity, R.id.tv_select_album));
        StringBuilder text = new StringBuilder();
        // 201 characters, one over the 200 the length check allows.
        for (int i = 0; i < 201; i++) {
            text.append('字');
        }
        ((EditText) activity.findViewById(R.id.editTv)).setText(text);
        activity.findViewById(R.id.rightBtn6).performClick();
        assertEquals("描述内容不能超过200字符", ShadowToast.getTextOfLatestToast());
        // The length check stops publishing before any photo is uploaded.
        assertTrue(server.requests("/space/album/upload").isEmpty());

        // With the server stopped, the 200-character text passes the length check and the upload
        // itself fails.
        server.stop();
        ((EditText) activity.findViewById(R.id.editTv)).setText(text.substring(1));
        activity.findViewById(R.id.rightBtn6).performClick();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload shows a toast and leaves the screen open so the user can retry.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void albumListCreatesAnAlbumRefreshesAndReturnsTheTappedOne() throws Exception {
        SpatialSelectAlbumActivity activity = Robolectric.buildActivity(SpatialSelectAlbumActivity.class).setup().get();
        ArchivesAutoListView list = ((ArchivesPullToRefreshAutoLoadListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // One album is seeded for the teacher.
        waitFor(() -> rows(list) == 1);

        // rightBtn6 on the album list opens the create screen.
        activity.findViewById(R.id.rightBtn6).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        SpatialCreateAlbumActivity creating = Robolectric.buildActivity(SpatialCreateAlbumActivity.class, create).setup().get();
        creating.findViewById(R.id.rightBtn6).performClick();
        // An empty name is refused before any request.
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        ((EditText) creating.findViewById(R.id.edit_title)).setText("毕业照");
        creating.findViewById(R.id.rightBtn6).performClick();
        waitFor(creating::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creating).getResultCode());
        // The new album's id comes back as the result extra "create_album_id".
        String albumId = shadowOf(creating).getResultIntent().getStringExtra("create_album_id");
        assertEquals("毕业照", server.requests("/space/album/create").get(0).json.get("title").getAsString());

        // Handing the create screen's result to the list makes it load again, which brings the new
        // album in.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, shadowOf(creating).getResultIntent());
        waitFor(() -> rows(list) == 2);
        // The new album is the first data row, just after the header views; tapping it finishes
        // with it as the result.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(activity.isFinishing());
        SpatialAlbumBean chosen = (SpatialAlbumBean) shadowOf(activity).getResultIntent().getSerializableExtra("select_album");
        assertEquals(albumId, chosen.id);
        assertEquals("毕业照", chosen.name);
    }

    @Test
    public void albumListHasMoreOnlyWhilePagesRemain() throws Exception {
        for (int i = 0; i < 20; i++) { // with the seeded one, 21
            // Twenty albums for user 1002, which with the one already seeded makes 21.
            post("/space/album/create", "{\"userid\":\"1002\",\"title\":\"相册" + i + "\"}");
        }
        SignedIn.as("parent"); // 1002
        SpatialSelectAlbumActivity activity = Robolectric.buildActivity(SpatialSelectAlbumActivity.class).setup().get();
        ArchivesAutoListView list = ((ArchivesPullToRefreshAutoLoadListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // The first page holds 20 of the 21.
        waitFor(() -> rows(list) == 20);
        SpatialSelectAlbumAdapter adapter = (SpatialSelectAlbumAdapter)
                ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(adapter.isHasMoreData());
        reachLastRow(list);
        waitFor(() -> rows(list) == 21);
        // Request 1 is the page fetch and asks for page 2.
        assertEquals("2", server.requests("/space/album/list").get(1).params.get("page"));
        // A page of one album ends loading.
        assertFalse(adapter.isHasMoreData());
        reachLastRow(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the end again sends nothing more: still only the two list requests.
        assertEquals(2, server.requests("/space/album/list").size());
    }


    @Test
    public void photoListPagesUnderDateHeadersAndOpensThePreviewAtTheTappedPhoto() throws Exception {
        // The album id goes in the "AlbumId" extra the photo list screen reads.
        Intent intent = new Intent(EyuApplication.I, SpatialPhotoListActivity.class).putExtra("AlbumId", "1");
        SpatialPhotoListActivity activity = Robolectric.buildActivity(SpatialPhotoListActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The first page holds 20 photos.
        waitFor(() -> activity.getData().size() == 20);
        int cells = grid.getAdapter().getCount();
        HttpActions.server = "http://127.0.0.1:1"; // the grid scrolled to its bottom: page 2 fails, then is asked again
        // Reports the whole grid as visible, which makes the listener ask for the next page.
        activity.mAutoLoadListener.onScroll(grid, 0, cells, cells);
        waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
        HttpActions.server = server.url();
        // Scrolling away from the bottom and back lets the listener ask for page 2 again.
        activity.mAutoLoadListener.onScroll(grid, 0, 1, cells);
        activity.mAutoLoadListener.onScroll(grid, 0, cells, cells);
        // Twenty plus the three photos of page 2.
        waitFor(() -> activity.getData().size() == 23);
        cells = grid.getAdapter().getCount();
        activity.mAutoLoadListener.onScroll(grid, 0, cells, cells); // a short page: no more to ask for
        shadowOf(Looper.getMainLooper()).idle();
        // The failed request never reached the server, so only the first page and the retry of
        // page 2 are recorded.
        assertEquals(2, server.requests("/space/album/photos").size());
        assertEquals("2", server.requests("/space/album/photos").get(1).params.get("page"));
        // 18 photos of 04-12, then 5 of 04-10 split over the two pages: one section each
        assertEquals(0, activity.getData().get(17).section);
        assertEquals(1, activity.getData().get(18).section);
        assertEquals(1, activity.getData().get(22).section);
        // A fresh adapter over the same data gives the header view for position 20 without going
        // through the grid's own wrapping.
        SpatialPhotoListAdapter adapter = new SpatialPhotoListAdapter(activity, activity.getData());
        assertEquals("2026-04-10", ((TextView) adapter.getHeaderView(20, null, grid)).getText().toString());

        // Grid positions include header cells, so the cell of data item 2 is found by identity
        // rather than assumed to be 2.
        int cell = 0;
        while (grid.getAdapter().getItem(cell) != activity.getData().get(2)) {
            cell++;
        }
        grid.performItemClick(null, cell, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The preview gets every photo's url in data order, so index 2 is the tapped photo.
        assertEquals(activity.getData().get(2).image, preview.getStringArrayListExtra("urls").get(2));
        SpatialImagePreviewActivity previewActivity =
                Robolectric.buildActivity(SpatialImagePreviewActivity.class, preview).setup().get();
        ViewPager pager = (ViewPager) previewActivity.findViewById(R.id.view_pager);
        // The pager opens at the tapped photo and holds all 23.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(23, pager.getAdapter().getCount());
        // instantiateItem builds the page fragment so its image view can be reached.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        ImageView image = (ImageView) page.getView().findViewById(R.id.imgView);
        waitFor(() -> image.getDrawable() != null); // fetched from the stand-in

        touch(image, MotionEvent.ACTION_DOWN); // a long press offers saving
        // A second with the finger still down passes the long-press timeout, which opens the save
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.savepic_tv).performClick();
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved picture is the only file in that directory.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "diandi100").list().length);

        touch(image, MotionEvent.ACTION_DOWN); // a tap closes
        touch(image, MotionEvent.ACTION_UP);
        // The tap closes the preview once the looper has run the delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(previewActivity.isFinishing());
    }

    @Test
    public void aGifPreviewHidesItsProgressOnceShown() throws Exception {
        File gif = File.createTempFile("moving", ".gif");
        // Writes a GIF file from fixed bytes so the preview loads a GIF from a local path.
        Files.write(gif.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        // A local file path serves as the url.
        Intent intent = new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(gif.getPath())));
        SpatialImagePreviewActivity preview = Robolectric.buildActivity(SpatialImagePreviewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        waitFor(() -> ((ImageView) page.findViewById(R.id.imgView)).getDrawable() != null);
        // The page's progress bar is hidden after the GIF is shown.
        waitFor(() -> page.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
    }
}
