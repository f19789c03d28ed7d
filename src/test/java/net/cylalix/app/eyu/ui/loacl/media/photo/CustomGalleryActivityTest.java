/*
 * Tests CustomGalleryActivity and its preview screen under each intent action it accepts. setUp
 * saves a signed-in user and stores four image rows: a, b and c dated 100, 200 and 300 in the
 * Camera and Screenshots folders, plus gone.jpg dated 400 whose file is never written. Tests open
 * the gallery, tick cells, press buttons and then check server.requests, toasts, dialog titles,
 * the activity result and the bundles posted on the EventBus. The last tests use reflection
 * through call() and set() to reach private helpers and per-action upload paths without the UI.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import static net.cylalix.app.eyu.SignedIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.Action;
import net.cylalix.app.eyu.ui.loacl.media.MediaTestSupport;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest extends MediaTestSupport {
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        user.setPersonid("p1");
        user.setName("张三");
        EyuApplication.I.saveObject(user, "eyu.user");
        a = image("Camera/a.jpg", "a-bytes", 100);
        b = image("Screenshots/b.png", "b-bytes", 200);
        c = image("Camera/c.jpg", "c-bytes", 300);
        // gone.jpg has the newest date yet never appears in the grid. Rows whose file is missing
        // are left out.
        image("Camera/gone.jpg", null, 400);
    }

    private File image(String path, String content, long date) throws Exception {
        // Files live under the cache directory, and the gallery shows the parent directory name as
        // the folder name, such as "Camera".
        File file = new File(app.getCacheDir(), path);
        file.getParentFile().mkdirs();
        if (content != null) {
            Files.write(file.toPath(), content.getBytes("UTF-8"));
        }
        // date_modified is the column that MediaProvider sorts by when the gallery asks for newest
        // first.
        return store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, "date_modified", date);
    }

    /**
     * Position 0 holds no ImageItem and returns null. Images start at position 1.
     */
    private static ImageItem shown(Activity gallery, int position) {
        return (ImageItem) grid(gallery).getAdapter().getItem(position);
    }

    /**
     * Lower-case hex with two digits per byte, the form in which the gallery sends md5 values.
     */
    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    @Test
    public void closesWithoutActionAndWithoutStoragePermission() {
        // An intent with no action makes the gallery finish at once.
        assertTrue(Robolectric.buildActivity(CustomGalleryActivity.class).setup().get().isFinishing());

        // With storage denied, the gallery stays open and requests the permission. A denied result
        // then closes it with a toast.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class,
                new Intent(Action.ACTION_PICK).setClass(app, CustomGalleryActivity.class)).setup().get();
        assertFalse(gallery.isFinishing());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        gallery.onRequestPermissionsResult(CustomGalleryActivity.PERMISSION_START,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(gallery.isFinishing());
        assertEquals("无法打开,请查看是否打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickShowsEachFolderNewestFirstAndReturnsTheTappedPath() throws Exception {
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class, new Intent(Action.ACTION_PICK));
        GridView grid = grid(gallery);
        // 4 = the leading empty cell plus c (300), b (200) and a (100), newest first.
        assertEquals(4, grid.getCount());
        assertNull(shown(gallery, 0));
        assertEquals(c.getPath(), shown(gallery, 1).getPath());
        assertEquals(b.getPath(), shown(gallery, 2).getPath());
        assertEquals(a.getPath(), shown(gallery, 3).getPath());

        click(gallery, R.id.layout_floder);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView folders = (ListView) popup.getContentView().findViewById(R.id.listView1);
        // The all-albums entry plus the two folders. Camera sits at position 2, so Screenshots is
        // at position 1.
        assertEquals(3, folders.getCount());
        assertEquals("所有相册", ((Album) folders.getItemAtPosition(0)).getName());
        folders.performItemClick(null, 2, 2);
        assertFalse(popup.isShowing());
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.tv_floder)).getText().toString());
        // Camera holds c and a, plus the leading cell, which gives 3. Position 2 is now a, so the
        // pick returns a's path.
        assertEquals(3, grid.getCount());
        assertEquals(c.getPath(), shown(gallery, 1).getPath());
        assertEquals(a.getPath(), shown(gallery, 2).getPath());

        grid.performItemClick(null, 2, 2);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(a.getPath(), shadowOf(gallery).getResultIntent().getStringExtra("single_path"));
    }

    @Test
    public void multiplePickKeepsTheLimitAndReturnsThePathsThroughThePreview() throws Exception {
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class,
                new Intent(Action.ACTION_MULTIPLE_PICK).putExtra("limit", 2));
        // With limit 2, ticking c and b succeeds. The third tick on a is refused with a dialog,
        // and the selection stays at 2.
        check(gallery, 1);
        check(gallery, 2);
        check(gallery, 3);
        assertEquals("最多只能选择2张图片", dialogTitle());
        assertEquals(2, ImageUtils.sImageItems.size());

        click(gallery, R.id.btnPre);
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(CustomGalleryPreActivity.class.getName(), started.intent.getComponent().getClassName());
        CustomGalleryPreActivity preview = Robolectric.buildActivity(CustomGalleryPreActivity.class, started.intent)
                .setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        // This unticks the first selected image (c), which leaves only b. The complete button then
        // shows one of the limit of 2.
        click(preview, R.id.iv_check);
        assertEquals("完成(1/2)", ((TextView) preview.findViewById(R.id.btn_complete)).getText().toString());
        click(preview, R.id.btn_complete);
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("complete", false));

        // The preview's result carries "complete". Handing it back makes the gallery finish with
        // the remaining selection as all_path.
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(gallery.isFinishing());
        assertArrayEquals(new String[]{b.getPath()},
                shadowOf(gallery).getResultIntent().getStringArrayExtra("all_path"));
    }

    @Test
    public void homeworkAgainUploadsEachImageThenCommitsThemAndCloses() throws Exception {
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class,
                new Intent(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)
                .putExtra("limit", 9).putExtra("UserId", "s1").putExtra("UserName", "李四").putExtra("HwId", "hw9"));
        // c and b are ticked in that order, and the uploads go out one at a time in that order.
        // One commit request then lists both files.
        check(gallery, 1);
        check(gallery, 2);
        click(gallery, R.id.btnUpload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(gallery::isFinishing);

        List<SchoolServer.Request> uploads = server.requests(HttpActions.UPLOAD_CLOUD);
        assertEquals(2, uploads.size());
        assertEquals("c.jpg", uploads.get(0).param("fileName"));
        assertEquals("s1", uploads.get(0).param("userId"));
        assertEquals("b.png", uploads.get(1).param("fileName"));
        SchoolServer.Request commit = server.requests(HttpActions.COMMIT_BLEND_HOMEWORK).get(0);
        JSONObject body = new JSONObject(new String(commit.body, "UTF-8"));
        assertEquals("hw9", body.getString("hwId"));
        JSONArray files = body.getJSONArray("fileResource");
        assertEquals(2, files.length());
        assertEquals("c.jpg", files.getJSONObject(0).getString("resourceOldName"));
        assertEquals(md5(c), files.getJSONObject(0).getString("md5"));
        // The second file is b, and its size is 7, the byte length of "b-bytes".
        assertEquals("7", files.getJSONObject(1).getString("resourceSize"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Bundle done = events.bundles.get(events.bundles.size() - 1);
        assertTrue(done.getBoolean("SubmitSuccess"));
        // The final event's ResId is the fid that the server gave the last image, the same value
        // listed in the commit.
        assertEquals(files.getJSONObject(1).getString("fid"), done.getString("ResId"));
    }

    /** Each registration is answered "000000" only for a file id the server stored. */
    @Test
    public void resourceNetDiskAndGuidanceActionsRegisterTheUploadedImage() throws Exception {
        ResourcesFragment.self = new ResourcesFragment();
        String[] actions = {Action.ACTION_MULTIPLE_PICK_TO_RESOURCES, Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD,
                Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK};
        String[] registrations = {HttpActions.UPLOAD_RESOURCES, HttpActions.WORK_GUIDANCE_ANSWER,
                HttpActions.NETDISK_CREATEDISK_RESOURCES};
        for (int i = 0; i < actions.length; i++) {
            CustomGalleryActivity gallery = open(CustomGalleryActivity.class,
                    new Intent(actions[i]).putExtra("limit", 9).putExtra("pid", "g5"));
            check(gallery, 1);
            // The guidance action starts from btnUpload and the other two from btn_next.
            click(gallery, i == 1 ? R.id.btnUpload : R.id.btn_next);
            String path = registrations[i];
            // Each path is used only in its own iteration, so one request on it means this gallery
            // registered its image.
            waitFor(() -> server.requests(path).size() == 1 && gallery.isFinishing());
            JSONObject sent = new JSONObject(new String(server.requests(path).get(0).body, "UTF-8"));
            if (i == 0) {
                assertEquals("jpg", sent.getString("fileExt"));
                assertEquals(md5(c), sent.getString("md5"));
                assertTrue(events.bundles.get(events.bundles.size() - 1).getBoolean("ResListRefresh"));
            } else if (i == 1) {
                assertEquals("g5", sent.getString("pid"));
                assertEquals(md5(c), sent.getJSONArray("fileList").getJSONObject(0).getString("md5"));
                assertTrue(events.bundles.get(events.bundles.size() - 1).getBoolean("CommitGuidanceSuccess"));
            }
            // The net-disk action ends with RESULT_CANCELED, and the other two return RESULT_OK.
            assertEquals(i < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
            if (i == 2) {
                // For the net-disk action the picked file is copied into the resources directory
                // as "nd" + fid + ".jpg". The copy appears later, so the test waits for it.
                File copy = new File(FileUtil.getResourcesFilePath(), "nd" + sent.getLong("fid") + ".jpg");
                waitFor(copy::exists);
                assertEquals("c-bytes", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
            }
        }
    }

    @Test
    public void uploadAsksOnMobileDataRefusesOfflineAndStopsAtAFailedImage() throws Exception {
        // The empty file is dated 500, so it is newest, sits at position 1 and is first in the
        // upload chain.
        File empty = image("Camera/empty.jpg", "", 500);
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class,
                new Intent(Action.ACTION_MULTIPLE_PICK_DEFAULT).putExtra("limit", 9));
        assertEquals(empty.getPath(), shown(gallery, 1).getPath());
        check(gallery, 1);
        check(gallery, 2);

        // Offline, the upload is refused with a toast and no request is sent.
        network(-1);
        click(gallery, R.id.btnUpload);
        assertEquals(app.getString(R.string.network_offline), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_MOBILE);
        click(gallery, R.id.btnUpload);
        // On mobile data a confirmation dialog comes before any request. Its left button goes on
        // with the upload.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？", dialogTitle());
        assertTrue(server.requests(HttpActions.UPLOAD_CLOUD).isEmpty());
        ask.findViewById(R.id.nifty_button_left).performClick();
        waitFor(() -> "上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Only the empty image was sent. The chain stopped at its failure, the gallery stays open
        // and the button is enabled again.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests(HttpActions.UPLOAD_CLOUD).size());
        assertFalse(gallery.isFinishing());
        assertTrue(gallery.findViewById(R.id.btnUpload).isEnabled());
    }

    @Test
    public void givingUpStopsTheChainAndPostsNothing() throws Exception {
        CustomGalleryActivity gallery = open(CustomGalleryActivity.class,
                new Intent(Action.ACTION_MULTIPLE_PICK_DEFAULT).putExtra("limit", 9));
        CountDownLatch held = new CountDownLatch(1);
        // The reply to the first upload is held until the latch opens, or for up to 10 seconds, so
        // the upload is still in flight when the user gives up.
        server.route(HttpActions.UPLOAD_CLOUD, r -> held.await(10, TimeUnit.SECONDS) ? "{}" : null);
        check(gallery, 1);
        check(gallery, 2);
        click(gallery, R.id.btnUpload);
        // Cancelling the loading dialog brings up a confirmation. Its left button confirms giving
        // up, which closes the gallery.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片正在上传，确定放弃吗？", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_left).performClick();
        assertEquals("已取消上传", ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
        // The held reply is released only after the gallery has finished. Sleeping and idling then
        // let it arrive, yet the second image is never sent and no upload_status bundle is posted.
        held.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests(HttpActions.UPLOAD_CLOUD).size());
        for (Bundle bundle : events.bundles) {
            assertFalse(bundle.containsKey("upload_status"));
        }
    }

    /**
     * Looks up a private one-argument method declared on CustomGalleryActivity itself. The
     * parameter type must match exactly.
     */
    private static Object call(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = CustomGalleryActivity.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(target, arg);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = CustomGalleryActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static ImageItem item(String path, String subtitle) {
        ImageItem item = new ImageItem();
        item.setPath(path);
        item.setSubtitle(subtitle);
        return item;
    }

    @Test
    public void chainComparatorAndExtensionRules() throws Exception {
        CustomGalleryActivity gallery = new CustomGalleryActivity();
        ImageUtils.sImageItems.clear();
        ImageUtils.sImageItems.add(item("/x/1.jpg", null));
        ImageUtils.sImageItems.add(item("/x/2.jpg", null));
        // A path not in the selection gives the first item. A listed path gives the next one, and
        // the last path gives "".
        assertEquals("/x/1.jpg", call(gallery, "getNextImgPath", String.class, "/x/other.jpg"));
        assertEquals("/x/2.jpg", call(gallery, "getNextImgPath", String.class, "/x/1.jpg"));
        assertEquals("", call(gallery, "getNextImgPath", String.class, "/x/2.jpg"));

        Comparator<ImageItem> newestFirst = gallery.new FileComparator();
        // Subtitles compare as numbers with the larger one first, so 100 against 200 gives 1. An
        // empty or null subtitle sorts after any number.
        assertEquals(1, newestFirst.compare(item("a", "100"), item("b", "200")));
        assertEquals(-1, newestFirst.compare(item("a", "200"), item("b", "100")));
        assertEquals(0, newestFirst.compare(item("a", "200"), item("b", "200")));
        assertEquals(1, newestFirst.compare(item("a", ""), item("b", "100")));
        assertEquals(-1, newestFirst.compare(item("a", "100"), item("b", null)));

        // Returns the text after the last dot. With no dot, or a dot at the end, it returns "".
        assertEquals("jpg", call(gallery, "getFileExit", String.class, "a.photo.jpg"));
        assertEquals("", call(gallery, "getFileExit", String.class, "noext"));
        assertEquals("", call(gallery, "getFileExit", String.class, "dot."));
    }

    @Test
    public void eachActionUploadsToItsPath() throws Exception {
        // Each row holds the action, the work cloud flag, the net-disk cloud flag and the expected
        // upload path. For example, ACTION_MULTIPLE_PICK_TO_AMS goes to UPLOAD_CMS with the work
        // flag set and to UPLOAD_NETDISK_CLOUD with the net-disk flag set.
        Object[][] cases = {
                {Action.ACTION_MULTIPLE_PICK_DEFAULT, false, false, HttpActions.UPLOAD_CLOUD},
                {Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD, false, false, HttpActions.UPLOAD_CMS},
                {Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD, true, false, HttpActions.UPLOAD_CLOUD},
                {Action.ACTION_MULTIPLE_PICK_TO_AMS, true, false, HttpActions.UPLOAD_CMS},
                {Action.ACTION_MULTIPLE_PICK_TO_AMS, false, true, HttpActions.UPLOAD_NETDISK_CLOUD},
                {Action.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD, false, false, HttpActions.UPLOAD_IMG},
                {Action.ACTION_MULTIPLE_PICK_TO_RESOURCES, false, true, HttpActions.UPLOAD_CMS},
                {Action.ACTION_MULTIPLE_PICK_TO_RESOURCES, true, false, HttpActions.UPLOAD_CLOUD},
        };
        for (Object[] row : cases) {
            user.setWorkUseBaiduCloud((Boolean) row[1]);
            user.setNetDiskUseBaiduCloud((Boolean) row[2]);
            // The activity is constructed directly and never created, so the fields that the
            // upload reads are set by reflection.
            CustomGalleryActivity gallery = new CustomGalleryActivity();
            gallery.setIntent(new Intent((String) row[0]).putExtra("UserId", "u7"));
            set(gallery, "mAction", row[0]);
            set(gallery, "jyUser", user);
            set(gallery, "mLoading", true);
            String path = (String) row[3];
            // Paths repeat across rows, so the new request is the one at index before.
            int before = server.requests(path).size();
            call(gallery, "upLoadPicHomework", String.class, a.getPath());
            // the main looper stays paused: the replies are not handed to these unattached screens
            for (long end = System.currentTimeMillis() + 10000; server.requests(path).size() == before; ) {
                assertTrue(path + " timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            assertEquals(row[0] + " " + row[1] + row[2], "a.jpg", server.requests(path).get(before).param("fileName"));
        }
        // each upload thread hands its reply to the paused main looper before the test ends; the looper is reset
        // then, so no reply reaches the next test's main looper
        for (long end = System.currentTimeMillis() + 10000; uploading(); Thread.sleep(10)) {
            assertTrue("uploads still running", System.currentTimeMillis() < end);
        }
    }

    /**
     * Reports whether any live thread's name starts with "upload ".
     */
    private static boolean uploading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("upload ")) {
                return true;
            }
        }
        return false;
    }
}
