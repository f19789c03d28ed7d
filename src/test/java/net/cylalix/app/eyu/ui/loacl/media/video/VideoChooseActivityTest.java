/*
 * Robolectric tests of the video chooser against the local SchoolServer, using the helpers it
 * inherits from MediaTestSupport. setUp registers three videos with rising date_added values. Each
 * test opens the chooser with one upload action, ticks grid positions and presses upload or a
 * tile. It then reads the requests the server recorded and the event bundles the chooser sent. The
 * grid puts a tile at position 0 and then the newest video, so positions 1, 2 and 3 are c, b and
 * a. Requests and events pile up across every chooser opened within one test, so later asserts
 * index past earlier entries.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import static net.cylalix.app.eyu.SignedIn.waitFor;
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
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.VideoView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.Action;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.MediaTestSupport;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.utils.HttpActions;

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
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class VideoChooseActivityTest extends MediaTestSupport {
    /**
     * The three video files from setUp; their date_added values of 100, 200 and 300 make c the
     * newest and a the oldest.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        // The user is saved under eyu.user before any chooser opens, with personid t1 matching the
        // UserId extra that some tests pass.
        user.setPersonid("t1");
        user.setName("王明");
        EyuApplication.I.saveObject(user, "eyu.user");
        a = video("a.mp4", "a-video", 100);
        b = video("b.mp4", "b-video", 200);
        c = video("c.mov", "c-video", 300);
    }

    private File video(String name, String content, long date) throws Exception {
        File file = new File(app.getCacheDir(), "Movies/" + name);
        // mkdirs is needed because Files.write does not create missing parent folders and would
        // throw NoSuchFileException.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        // Hands the file to store with the external video URI and its date_added value, which the
        // grid order asserts depend on.
        return store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "date_added", date);
    }

    private static JSONObject body(SchoolServer.Request request) throws Exception {
        // A body that is not a JSON object makes the test throw JSONException here.
        return new JSONObject(new String(request.body, "UTF-8"));
    }

    /** The run is over: upload usable again, no dialog left up. */
    private static void assertIdle(Activity chooser) {
        assertTrue(chooser.findViewById(R.id.btn_upload).isEnabled());
        // Scans every dialog recorded as shown, not only the latest, so an earlier confirmation or
        // progress dialog still up also fails the check.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void teacherHomeworkListsPicksWithinTheLimitAndUploadsEachVideo() throws Exception {
        // With this flag off and the user saved again, this test expects its uploads on
        // UPLOAD_CMS, where the other tests see UPLOAD_CLOUD.
        user.setWorkUseBaiduCloud(false);
        EyuApplication.I.saveObject(user, "eyu.user");
        VideoChooseActivity chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)
                .putExtra("limit", 2).putExtra("UserId", "t1"));
        GridView grid = grid(chooser);
        // Four cells: position 0 holds no ImageItem, then the three videos newest first, c at 1
        // and a at 3; upload stays disabled while nothing is ticked.
        assertEquals(4, grid.getCount());
        assertNull(grid.getAdapter().getItem(0));
        assertEquals(c.getPath(), ((ImageItem) grid.getAdapter().getItem(1)).getPath());
        assertEquals(a.getPath(), ((ImageItem) grid.getAdapter().getItem(3)).getPath());
        assertFalse(chooser.findViewById(R.id.btn_upload).isEnabled());

        // Ticks c, then a, then b as a third pick; with limit 2 the third pick is refused with a
        // dialog, and VideoUtils.sImageItems stays at two.
        check(chooser, 1, 3, 2);
        assertEquals("最多只能选择2个视频", dialogTitle());
        assertEquals(2, VideoUtils.sImageItems.size());
        // Ticking position 3 again clears a, which frees room for b at position 2; the selection
        // is then c then b, the order the uploads arrive in.
        check(chooser, 3);
        check(chooser, 2);
        click(chooser, R.id.btn_upload);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(chooser::isFinishing);

        // Each ticked video makes one UPLOAD_CMS request under its file name, in the order it was
        // ticked.
        List<SchoolServer.Request> uploads = server.requests(HttpActions.UPLOAD_CMS);
        assertEquals(2, uploads.size());
        assertEquals("c.mov", uploads.get(0).param("fileName"));
        assertEquals("b.mp4", uploads.get(1).param("fileName"));
        // One event bundle per uploaded video; the second one, for b, carries the success status,
        // b's path and an extra_info JSON naming the resource.
        assertEquals(2, events.bundles.size());
        assertEquals(Constant.UPLOAD_SUCCESS, events.bundles.get(1).getString("teacher_homework_upload"));
        assertEquals(b.getPath(), events.bundles.get(1).getString("path"));
        assertEquals("b.mp4", new JSONObject(events.bundles.get(1).getString("extra_info")).getString("resourceName"));
    }

    @Test
    public void closesWithoutStoragePermission() {
        // With READ_EXTERNAL_STORAGE denied, a denied result for the PERMISSION_START request
        // makes the chooser finish with a toast.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoChooseActivity chooser = Robolectric.buildActivity(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_DEFAULT).setClass(app, VideoChooseActivity.class)).setup().get();
        chooser.onRequestPermissionsResult(VideoChooseActivity.PERMISSION_START,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(chooser.isFinishing());
        assertEquals("无法打开,请查看是否打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesOpenTheRecorderAndPlayersAndARecordingIsUploaded() throws Exception {
        VideoChooseActivity chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_DEFAULT).putExtra("UserId", "t1"));
        // Clicking position 2 (b) starts an ACTION_VIEW player for that video's content URI rather
        // than ticking it.
        grid(chooser).performItemClick(null, 2, 2);
        Intent view = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://media/external/video/media/2"), view.getData());
        // Ticking a and pressing preview starts VideoUploadActivity, whose first content child is
        // a VideoView set to a's file path.
        check(chooser, 3);
        click(chooser, R.id.btn_pre);
        Intent preview = shadowOf(chooser).getNextStartedActivity();
        VideoUploadActivity player = Robolectric.buildActivity(VideoUploadActivity.class, preview).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getPath(), shadowOf(video).getVideoPath());

        // Position 0 is the record tile: it starts VideoRecordActivity for result with
        // RESULT_VIDEO_RECORD, and that screen starts the camera with ACTION_VIDEO_CAPTURE.
        grid(chooser).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult record = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(VideoChooseActivity.RESULT_VIDEO_RECORD, record.requestCode);
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        File taken = new File(app.getCacheDir(), "camera.mp4");
        Files.write(taken.toPath(), "recorded".getBytes("UTF-8"));
        // The camera result is delivered by hand as a file URI to a cache file; the recorder then
        // finishes and returns an outputFilePath whose file holds the same bytes.
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(taken)));
        waitFor(recorder::isFinishing);
        String recorded = shadowOf(recorder).getResultIntent().getStringExtra("outputFilePath");
        assertEquals("recorded", new String(Files.readAllBytes(new File(recorded).toPath()), "UTF-8"));

        // Passing the recorder's result back makes the chooser upload only the recording, not the
        // video a ticked earlier, and then close; the event carries extra_type 3.
        shadowOf(chooser).receiveResult(record.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        waitFor(chooser::isFinishing);
        List<SchoolServer.Request> uploads = server.requests(HttpActions.UPLOAD_CLOUD);
        assertEquals(1, uploads.size());
        assertEquals(new File(recorded).getName(), uploads.get(0).param("fileName"));
        assertEquals(recorded, events.bundles.get(0).getString("path"));
        assertEquals(3, events.bundles.get(0).getInt("extra_type"));
    }

    @Test
    public void resourcesRegisterEachVideoOnceAndTheNetDiskTakesItsOwnQueue() throws Exception {
        ResourcesFragment.self = new ResourcesFragment();
        VideoChooseActivity chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_RESOURCES).putExtra("limit", 2));
        check(chooser, 1, 2);
        click(chooser, R.id.btn_upload);
        waitFor(chooser::isFinishing);
        // Registrations may still be running after the chooser finishes, so the test sleeps and
        // drains the main looper before counting.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Each video is uploaded to the cloud once and registered once as a resource.
        assertEquals(2, server.requests(HttpActions.UPLOAD_CLOUD).size());
        List<SchoolServer.Request> registered = server.requests(HttpActions.UPLOAD_RESOURCES);
        assertEquals(2, registered.size());
        assertEquals("c.mov", body(registered.get(0)).getString("title"));
        assertEquals("mp4", body(registered.get(1)).getString("fileExt"));
        // fileLength is b's byte count: "b-video" is 7 UTF-8 bytes.
        assertEquals(7, body(registered.get(1)).getLong("fileLength"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // A single ResListRefresh event covers the whole batch rather than one per video.
        assertTrue(events.bundles.get(0).getBoolean("ResListRefresh"));
        assertEquals(1, events.bundles.size());

        // The net disk action closes at once with an in-progress toast and uploads a afterwards.
        chooser = open(VideoChooseActivity.class, new Intent(Action.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK));
        check(chooser, 3);
        click(chooser, R.id.btn_upload);
        assertTrue(chooser.isFinishing());
        assertEquals("文件上传中...", ShadowToast.getTextOfLatestToast());
        // the queue is a singleton: let it finish, or a later test finds it still busy
        waitFor(() -> events.bundles.stream().anyMatch(e -> e.getBoolean("NetdiskResUploadSuccess")));
        assertEquals(1, server.requests(HttpActions.NETDISK_CREATEDISK_RESOURCES).size());
        assertEquals("a.mp4", server.requests(HttpActions.UPLOAD_NETDISK_CLOUD).get(0).param("fileName"));
    }

    @Test
    public void againActionsCommitTheUploadedVideoAndClose() throws Exception {
        VideoChooseActivity chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)
                .putExtra("UserId", "s1").putExtra("UserName", "李四").putExtra("Pid", "g5"));
        check(chooser, 1);
        click(chooser, R.id.btn_upload);
        waitFor(chooser::isFinishing);
        JSONObject answer = body(server.requests(HttpActions.WORK_GUIDANCE_ANSWER).get(0));
        assertEquals("g5", answer.getString("pid"));
        assertEquals("c.mov", answer.getJSONArray("fileList").getJSONObject(0).getString("resourceName"));
        assertEquals("s1", answer.getJSONArray("fileList").getJSONObject(0).getString("userId"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(events.bundles.get(0).getBoolean("CommitGuidanceSuccess"));

        // The ResId event is bundle 1 because bundle 0 came from the guidance run above; it
        // repeats the fid sent in the commit.
        chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)
                .putExtra("UserId", "s1").putExtra("UserName", "李四").putExtra("HwId", "hw3"));
        check(chooser, 2);
        click(chooser, R.id.btn_upload);
        waitFor(chooser::isFinishing);
        JSONObject commit = body(server.requests(HttpActions.COMMIT_BLEND_HOMEWORK).get(0));
        assertEquals("hw3", commit.getString("hwId"));
        String fid = commit.getJSONArray("fileResource").getJSONObject(0).getString("fid");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(fid, events.bundles.get(1).getString("ResId"));

        // The commit now answers result 1 with a desc; the chooser shows desc as a toast and stays
        // open and usable instead of finishing.
        server.route(HttpActions.COMMIT_BLEND_HOMEWORK, r -> "{\"result\":\"1\",\"desc\":\"作业已截止\"}");
        chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD).putExtra("HwId", "hw3"));
        check(chooser, 2);
        click(chooser, R.id.btn_upload);
        waitFor(() -> "作业已截止".equals(ShadowToast.getTextOfLatestToast()));
        assertIdle(chooser);
    }

    @Test
    public void aFailedUploadStopsAndGivingUpCancels() throws Exception {
        // UPLOAD_CLOUD answers null, which this test expects the chooser to report as a failed
        // upload.
        server.route(HttpActions.UPLOAD_CLOUD, r -> null);
        VideoChooseActivity chooser = open(VideoChooseActivity.class,
                new Intent(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)
                .putExtra("limit", 2));
        check(chooser, 1, 2);
        // On mobile data the upload asks for confirmation first; the right button declines, and
        // the final count of one request shows nothing was sent.
        network(ConnectivityManager.TYPE_MOBILE);
        click(chooser, R.id.btn_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        assertIdle(chooser);
        // With no network (-1), the press leaves the chooser idle and sends nothing.
        network(-1);
        click(chooser, R.id.btn_upload);
        assertIdle(chooser);
        network(ConnectivityManager.TYPE_WIFI);
        click(chooser, R.id.btn_upload);
        // On wifi the first video fails, the run stops without trying the second, and the chooser
        // stays open with upload enabled.
        waitFor(() -> "上传失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chooser.isFinishing());
        assertTrue(chooser.findViewById(R.id.btn_upload).isEnabled());
        assertEquals(1, server.requests(HttpActions.UPLOAD_CLOUD).size());

        CountDownLatch held = new CountDownLatch(1);
        // The route now blocks up to 10 s on the latch, holding the upload in flight so it can be
        // given up.
        server.route(HttpActions.UPLOAD_CLOUD, r -> held.await(10, TimeUnit.SECONDS) ? "{}" : null);
        click(chooser, R.id.btn_upload);
        // Cancelling the progress dialog raises a give-up question; its left button confirms and a
        // cancelled toast follows.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频正在上传，确定放弃吗？", dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_left).performClick();
        assertEquals("已取消上传", ShadowToast.getTextOfLatestToast());
        // Releasing the latch lets the held request finish; the wait and drain give any late
        // callback time to post, and no event may appear.
        held.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests(HttpActions.UPLOAD_CLOUD).size());
        assertTrue(events.bundles.isEmpty());
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        assertIdle(chooser);
    }
}
