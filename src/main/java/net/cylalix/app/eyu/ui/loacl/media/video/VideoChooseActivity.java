/*
 * Lets the user pick videos from the device, or record one, and uploads them to the destination
 * chosen by the intent action. After storage permission is granted, the video list loads on a
 * background thread into a grid. Selections go into the shared static list VideoUtils.sImageItems,
 * capped at mLimit, and that list is the upload queue: its head is uploaded, then removed by path,
 * and the next head follows until it is empty. upLoadFile checks the network, upLoadFileinner
 * picks a backend from the action and user flags, and UploadCallback or UploadCloudListener posts
 * an EventBus bundle or sends a follow-up request, then advances the queue. mLoading marks a run
 * in progress, and clearing it is what stops the pending steps of a cancelled run.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Action;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.adapter.VideoChooseAdatper;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChooseActivity extends BaseActivity implements View.OnClickListener, VideoChooseAdatper.OnItemCheckListener {

    /**
     * Request code for the recording screen; onActivityResult treats a RESULT_OK under it as a new
     * video to upload, and RESULT_CLASSFICATION as a signal to finish.
     */
    public static int RESULT_VIDEO_RECORD = 111;
    public static int RESULT_CLASSFICATION = 112;
    /**
     * Request code passed to checkPermissions in onCreate; the permission callbacks react only to
     * this code.
     */
    public static final int PERMISSION_START = 150;
    private Button mUploadBtn;
    private Button mPreBtn;

    private GridView mGridGallery;
    private VideoChooseAdatper mAdapter;
    /**
     * True from the upload branch of startUpload until the run completes, fails or is abandoned.
     * upLoadFileinner, upLoadResToCloud and upLoadResToNetdisk do nothing while it is false, which
     * is how abandoning stops further steps.
     */
    private boolean mLoading = false;
    private Intent mIntent;
    private String mAction;
    /**
     * 1-based number of the file now uploading, raised before each following file and handed to
     * loadMyDialogProgress.
     */
    private int mCurrentUploadCount =1;
    /**
     * Used for every Baidu cloud upload; the interrupt dialog cancels its multipart upload.
     */
    private UploadFileManager manager = new UploadFileManager();
    /**
     * Replaced by a new instance for each CMS upload and null until the first one; the interrupt
     * dialog cancels it when set.
     */
    private CmsUploadFileManager mCmsUploadManager;
    private JyUser mJyUser;
    /**
     * Resource descriptors built from upload responses in the student resubmission flows; each
     * commit request sends the whole list.
     */
    private List<JSONObject> mFileList = new ArrayList<JSONObject>();

    /**
     * Static, so it is shared by every instance; initData resets it to 1 before reading the
     * "limit" extra.
     */
    public static int mLimit = 1;

    /**
     * The grid and the video query are set up only once read access to storage is granted.
     */
    @Override
    protected void onRequestPermissionsSuccess(boolean permissionFromSystem,
                                               int requestCode) {
        if (requestCode == PERMISSION_START){
            initUI();
        }
    }

    /**
     * Without the storage permission the screen cannot list videos, so it tells the user and
     * closes, unless it is already closing.
     */
    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] permissions) {
        if (requestCode == PERMISSION_START) {
            if (!isFinishing()) {
                ToastUtil.showLongToast(this,
                        "无法打开,请查看是否打开读写手机存储权限");
                finish();
            }
        }
    }

    /**
     * The shared selection is cleared first because the static list can still hold items from an
     * earlier instance. setContentView must come before checkPermissions, since a grant leads to
     * initUI, which looks up views in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoUtils.sImageItems.clear();
        initParams();
        setContentView(R.layout.activity_video_choose);
        initData();
        checkPermissions(PERMISSION_START,permissions);
    }

    /**
     * Only read access is requested; it is needed to query the device's videos.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Clears the shared selection so no later instance inherits it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoUtils.sImageItems.clear();
    }

    /**
     * While an upload runs, back asks whether to abandon it instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (mLoading) {
            showInterruptDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The user object is read from application storage under "eyu.user"; its cloud flags pick the
     * backend and its ids fill several requests.
     */
    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    /**
     * mLimit is reset to 1 first, so a missing "limit" extra gives 1 and not a value left by an
     * earlier instance.
     */
    private void initData() {
        mIntent = getIntent();
        mLimit = 1;
        if (mIntent != null) {
            mLimit = mIntent.getIntExtra("limit", 1);
        }
        mAction = getIntent().getAction();
    }

    /**
     * Wires the buttons and the grid, then loads the videos off the main thread. refreshBtnView
     * runs right away, before the load ends, so the buttons start disabled while the selection is
     * empty.
     */
    private void initUI() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        mUploadBtn = (Button) findViewById(R.id.btn_upload);
        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mUploadBtn.setOnClickListener(this);
        mPreBtn.setOnClickListener(this);
        mGridGallery = (GridView) findViewById(R.id.gridGallery);
        mGridGallery.setFastScrollEnabled(false);
        mAdapter = new VideoChooseAdatper(getApplicationContext(), ImageLoader.getInstance());
        mAdapter.setOnItemCheckListener(this);
        // The two true flags pause image loading while the grid is scrolled and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mGridGallery.setOnScrollListener(listener);
        mGridGallery.setAdapter(mAdapter);
        mGridGallery.setOnItemClickListener(mItemMulClickListener);
        mGridGallery.setEmptyView(findViewById(R.id.tv_empty));
        // A progress dialog covers the query; onPostExecute closes it and passes the list to
        // initAdapter on the main thread.
        new AsyncTask<Void, Void, List<ImageItem>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog("读取视频中...");
            }
            @Override
            protected List<ImageItem> doInBackground(Void... params) {
                return VideoUtils.getImageItems(VideoChooseActivity.this);
            }

            @Override
            protected void onPostExecute(List<ImageItem> result) {
                super.onPostExecute(result);
                dismissdialog();
                initAdapter(result);
            }
        }.execute();
        refreshBtnView();
    }
    /**
     * The cast only succeeds when the list from VideoUtils.getImageItems is an ArrayList; any
     * other List type throws ClassCastException.
     */
    protected void initAdapter(List<ImageItem> result) {
        mAdapter.addAll((ArrayList<ImageItem>) result);
    }

    /**
     * Toggles an item: a selected item is removed; an unselected one is added only below mLimit.
     * With mLimit 1 and one item chosen, checking a second shows the limit dialog and returns
     * without changing anything, and does not swap the choice. Membership uses ImageItem's equals.
     */
    @Override
    public void onCheck(int position, ImageItem imageItem) {
        if (VideoUtils.sImageItems.contains(imageItem)) {
            VideoUtils.sImageItems.remove(imageItem);
        } else {
            if (VideoUtils.sImageItems.size() >= mLimit) {
                showMaxUploadDialog(getString(R.string.zone_choose_video_num,""+mLimit));
                return;
            }
            VideoUtils.sImageItems.add(imageItem);
        }
        refreshBtnView();
    }

    /**
     * Both buttons are enabled only while at least one item is selected; the colours are ARGB
     * values, green and black when enabled and grey when disabled.
     */
    private void refreshBtnView() {
        if (VideoUtils.sImageItems.size() > 0) {
            mUploadBtn.setEnabled(true);
            mUploadBtn.setTextColor(0xff45c01a);
            mPreBtn.setEnabled(true);
            mPreBtn.setTextColor(0xff000000);
        } else {
            mUploadBtn.setEnabled(false);
            mUploadBtn.setTextColor(0xffababab);
            mPreBtn.setEnabled(false);
            mPreBtn.setTextColor(0xffababab);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre:
                // Previews only the first selected item; the button is enabled only when the
                // selection is non-empty, so index 0 exists.
                VideoUploadActivity.launchPreview(VideoChooseActivity.this,VideoUtils.sImageItems.get(0).getPath());
                break;
            case R.id.btn_upload:
                startUpload();
                break;
            case R.id.leftBtn:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Grid position 0 opens the recorder; any other position plays that video. Selection goes
     * through onCheck, not through this listener.
     */
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                VideoRecordActivity.launch(VideoChooseActivity.this);
            } else {
                WorkExtraUtil.openVideo(VideoChooseActivity.this,
                        mAdapter.getItem(position).getPath());
            }

        }
    };

    /**
     * Only RESULT_OK results are handled, and the recorder's result is expected to carry
     * "outputFilePath".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_VIDEO_RECORD) {
                String outputFilePath = data.getStringExtra("outputFilePath");
                File file = new File(outputFilePath);
                if (file.exists()) {
                    ImageItem img = new ImageItem();
                    img.setId(0);
                    img.setTitle(file.getName());
                    img.setSubtitle("image");
                    img.setPath(outputFilePath);
                    // A recorded video replaces the whole selection and its upload starts at once,
                    // so earlier choices and mLimit do not apply.
                    VideoUtils.sImageItems.clear();
                    VideoUtils.sImageItems.add(img);
                    startUpload();
                }
            } else if (requestCode == RESULT_CLASSFICATION) {
                finish();
            }
        }
    }

    /**
     * Abandoning clears mLoading, re-enables the upload button and cancels whichever upload
     * managers exist. Continuing reopens the progress dialog, because cancelling that dialog is
     * what led here.
     */
    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(VideoChooseActivity.this);
        dialogBuilder.withTitle(
                "视频正在上传，确定放弃吗？")
                .withMessage(null).withDividerColor(null)
                .withButtonLeftText("放弃上传").withButtonRightText("继续上传")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // Clearing the flag makes any callback still in flight skip its next step.
                        mLoading = false;
                        mUploadBtn.setEnabled(true);
                        if(manager != null)
                            manager.cancelBaiduCloudMultipartUpload();
                        if(mCmsUploadManager != null)
                            mCmsUploadManager.cancelUpload();
                        Toast.makeText(VideoChooseActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                showMyDialog();
            }
        }).show();
    }

    /**
     * Removes the first item whose path equals the finished one and returns the new head's path,
     * or "" when the list is empty. Example: [a, b] with a finished becomes [b] and returns b. If
     * no path matches, nothing is removed and the current head is returned.
     */
    private String getNextVideoPath(String preVideoPath) {
        int size = VideoUtils.sImageItems.size();
        for(int i=0; i<size; i++) {
            ImageItem imageItem = VideoUtils.sImageItems.get(i);
            if(preVideoPath.equals(imageItem.getPath())) {
                VideoUtils.sImageItems.remove(imageItem);
                break;
            }
        }
        return VideoUtils.sImageItems.size() == 0 ? "" : VideoUtils.sImageItems.get(0).getPath();
    }

    /**
     * An empty selection shows a toast and closes. The net-disk action hands the files to
     * NetdiskUploadManager and closes. Every other action starts the sequential run with the head
     * of the selection.
     */
    private void startUpload() {
        int size = VideoUtils.sImageItems.size();
        if (size == 0)
        {
            Toast.makeText(VideoChooseActivity.this, "请选择上传的视频", Toast.LENGTH_LONG).show();
            finish();
        }
        else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK))
        {	// 从新的网盘上传来的视频资源
            // Each file that still exists is counted as an analytics event and queued with
            // NetdiskUploadManager; this screen does not track those uploads, so mLoading is never
            // set on this path.
            for(ImageItem imageItem : VideoUtils.sImageItems)
            {
                File file = new File(imageItem.getPath());
                if (file.exists())
                {
                    UmengEvent.addNetdiskEvent(VideoChooseActivity.this, "action_person_resource_upload_video");
                    NetdiskUploadManager.instance().addUploadFile(file);
                }
            }
            //发送文件上传中广播
            ToastUtil.showToast(VideoChooseActivity.this, "文件上传中...");
            NetdiskUploadManager.instance().notifyActivitys(NetdiskUploadManager.STATE_UPLOADING);
            finish();
        }
        else
        {
            // The dialog, the disabled button and mLoading must all be in place before the first
            // upload, since the callbacks and the cancel path depend on them.
            showMyDialog();
            mUploadBtn.setEnabled(false);
            mLoading = true;
            upLoadFile(VideoUtils.sImageItems.get(0).getPath());
        }
    }

    /**
     * Returns at once when mLoading is false, for example after the run was abandoned. An empty
     * path ends the run with an error toast. Each UploadCallback keeps its file's path so the
     * success handler can remove that item from the queue.
     */
    private void upLoadFileinner(String currentPath) {
        if (mLoading) {
            if(TextUtils.isEmpty(currentPath)){
                ToastUtil.showLongToast(VideoChooseActivity.this, "视频上传异常");
                mUploadBtn.setEnabled(true);
                mLoading = false;
                dismissMyDialog();
                return;
            }
            File file = new File(currentPath);
            // Picks the backend from the action. Default and student actions always use Baidu
            // cloud with the "UserId" extra. The AMS action chooses by the user's net-disk flag,
            // and the teacher and resource actions choose by the work flag. The resource actions
            // use the user's own person id and not the extra. If no action matches, nothing starts
            // and the run stays in the loading state.
            if (mIntent != null && mAction != null) {
                if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_DEFAULT)) {
                    manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));

                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_AMS)) {
                    // A false flag sends the file to CMS; a true flag uses the net-disk variant of
                    // the Baidu cloud upload.
                    if(!mJyUser.isNetDiskUseBaiduCloud()){
                        mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                        mCmsUploadManager.upload2CMS();
                    }else{
                        manager.uploadNetdiskBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                    }
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)){
                    if(!mJyUser.isWorkUseBaiduCloud()){
                        mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                        mCmsUploadManager.upload2CMS();
                    }else{
                        manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                    }

                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)){
                    if(!mJyUser.isWorkUseBaiduCloud()){
                        mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                        mCmsUploadManager.upload2CMS();
                    }else{
                        manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                    }

                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)){
                    manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)){
                    manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                }else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)){
                    manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"), new UploadCallback(currentPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES)) {
                    // Resources follow the work flag, not the net-disk flag, and upload under the
                    // logged-in user's person id.
                    if(!mJyUser.isWorkUseBaiduCloud()){
                        mCmsUploadManager = new CmsUploadFileManager(file,
                                mJyUser.getPersonid(),
                                new UploadCallback(currentPath));
                        mCmsUploadManager.upload2CMS();
                    }else{
                        manager.uploadBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
                    }

                }else if(mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK)){
                    manager.uploadBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
                }
            }
        }
    }

    /**
     * Runs again before each file in the queue, so on a mobile network the cost prompt appears
     * once per file, and a decline partway through leaves the rest of the selection queued.
     */
    private void upLoadFile(final String currentPath) {
        // A mobile network asks for confirmation first, and wifi uploads directly. Any other type
        // shows the offline toast. Declining or being offline ends the run like onUploadFailed.
        if (NetWorkUtil.networkType(this) == NetWorkUtil.TYPE_MOBILE) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(VideoChooseActivity.this);
            dialogBuilder
                    .withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？")
                    .withMessage(null).withDividerColor(null)
                    .withButtonLeftText("继续上传").withButtonRightText("取消上传")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upLoadFileinner(currentPath);
                            dialogBuilder.dismiss();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                    mUploadBtn.setEnabled(true);
                    mLoading = false;
                    dismissMyDialog();
                }
            }).show();
        } else if (NetWorkUtil.TYPE_WIFI == NetWorkUtil.networkType(this)) {
            upLoadFileinner(currentPath);
        } else {
            Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
            mUploadBtn.setEnabled(true);
            mLoading = false;
            dismissMyDialog();
        }
    }

    /**
     * Built per file with that file's path. onSuccess routes the response by action. The
     * resubmission and resource actions return early, because their follow-up request decides how
     * the run continues; every other action posts an event and advances the queue here.
     */
    class UploadCallback extends RequestCallBack<String> {
        private String currentVideoPath;
        public UploadCallback(String currentPath) {
            currentVideoPath = currentPath;
        }

        /**
         * Results that arrive after the activity started finishing are ignored.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.e("peng", "upLoadFile onSuccess, msg =" + responseInfo.result);
            if(!isFinishing()) {
                mUploadBtn.setEnabled(true);
                if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_DEFAULT) ||
                        mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_AMS)) {
                    sendDefaultSuccessMsg(responseInfo.result, currentVideoPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)){
                    sendTeacherHomeworkSuccessMsg(responseInfo.result, currentVideoPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)){
                    sendTeacherGuidanceSuccessMsg(responseInfo.result, currentVideoPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)){
                    // The student resubmission commits right after this file's upload and returns
                    // without advancing the queue; the commit's listener ends the run.
                    addHomeworkFileList(responseInfo.result);
                    sendStudentCommitHomeworkAgain();
                    return;
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)){
                    // The guidance descriptor also records the uploader's id and name from the
                    // intent extras.
                    String userId = mIntent.getStringExtra("UserId");
                    String userName = mIntent.getStringExtra("UserName");
                    addGuidanceFileList(responseInfo.result, userId, userName);
                    sendStudentCommitGuidanceAgain();
                    return;
                }else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)){
                    sendStudentCommitWorkAnswerSuccessMsg(responseInfo.result, currentVideoPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES)) {
                    // The resource is registered with the server before the queue advances;
                    // UploadCloudListener continues the run.
                    upLoadResToCloud(currentVideoPath, responseInfo.result);
                    return;
                }else if(mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK)){
                    upLoadResToNetdisk(currentVideoPath, responseInfo.result);
                    return;
                } else {
                    sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentVideoPath);
                }
                // The finished item leaves the queue. When none remain, the dialog closes and the
                // activity finishes; otherwise the counter rises and the next file goes through
                // upLoadFile, network check included.
                String nextPath = getNextVideoPath(currentVideoPath);
                if (TextUtils.isEmpty(nextPath)) {
                    dismissMyDialog();
                    finish();
                } else {
                    mCurrentUploadCount ++;
                    loadMyDialogProgress(0, mCurrentUploadCount);
                    upLoadFile(nextPath);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if(!isFinishing()) {
                Log.e("peng", "onFailure, msg =" + msg);
                onUploadFailed();
            }
        }

        /**
         * Only upload progress is reported; reports where isUploading is false are skipped.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if(isUploading){
                // Computed in long integer arithmetic before conversion, so fractions drop: 1,234
                // of 10,000 bytes gives 12.0.
                float progress = 100 * current / total;
                Log.e("peng", " progress =" + progress);
                if (progress >= 0) {
                    loadMyDialogProgress((int) progress, -1);
                }
            }
        }
    }

    /**
     * An empty or unparsable response adds nothing (the exception is only logged), so the commit
     * may go out without this file.
     */
    private void addHomeworkFileList(String result) {
        if (!TextUtils.isEmpty(result))
        {
            try
            {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newHomeworkResObject(extraObject));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void addGuidanceFileList(String result, String userId, String userName) {
        if (!TextUtils.isEmpty(result))
        {
            try
            {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newGuidanceResObject(extraObject, userId, userName));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }


    /**
     * Maps upload response keys to the homework commit keys: resourceName becomes resourceOldName
     * and resourceUrl becomes fid, with fileType fixed at "2". Missing keys become "" through
     * optString.
     */
    private JSONObject newHomeworkResObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try
        {
            resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("fileType", "2");
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Maps upload response keys to the guidance answer keys: resourceExt becomes ext, resourceSize
     * becomes length and resourceUrl becomes fid, plus the uploader's id and name.
     */
    private JSONObject newGuidanceResObject(JSONObject extraObject, String userId, String userName) {
        JSONObject resourceObject = new JSONObject();
        try
        {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("userId", userId);
            resourceObject.put("userName", userName);
            // The platform code comes from a fresh read of the stored user, not from mJyUser.
            resourceObject.put("platformCode",
                    ((JyUser) EyuApplication.I.readObject("eyu.user")).getPlatformCode());
            resourceObject.put("ext", extraObject.optString("resourceExt"));
            resourceObject.put("length", extraObject.optString("resourceSize"));
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Commits the homework again with every descriptor collected so far. Result code "000000"
     * counts as success: it posts the success event, sets RESULT_OK and finishes. Any other code
     * shows the server's "desc", and a body that does not parse shows a network failure toast. The
     * local manager hides the field of the same name.
     */
    private void sendStudentCommitHomeworkAgain() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error))
                {
                    if (!isFinishing())
                    {
                        Toast.makeText(VideoChooseActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!isFinishing())
                {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null)
                    {
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("result")
                                        .equals("000000"))
                                {
                                    Toast.makeText(VideoChooseActivity.this, "提交成功",
                                            Toast.LENGTH_SHORT).show();
                                    // The event carries the fid of the most recently added
                                    // descriptor, which belongs to the file just uploaded.
                                    String fid = "";
                                    if(!mFileList.isEmpty()) {
                                        fid = mFileList.get(mFileList.size() - 1).optString("fid");
                                    }
                                    sendStudentCommitHomeworkAgainSuccessMsg(fid);//通知作业详情界面提交成功
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                else
                                {
                                    ToastUtil.showLongToast(VideoChooseActivity.this, jsonObject.optString("desc"));
                                }
                            } catch (JSONException e)
                            {
                                ToastUtil.showLongToast(VideoChooseActivity.this, "提交失败，请检查您的网络状况");
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Toast.makeText(VideoChooseActivity.this, "提交失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(VideoChooseActivity.this, "提交失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // userId, userName and hwId come from the intent extras; fileResource is added only when
        // at least one descriptor exists.
        JSONArray fileList;
        JSONObject json = new JSONObject();
        try
        {
            String userId = mIntent.getStringExtra("UserId");
            String userName = mIntent.getStringExtra("UserName");
            String hwId = mIntent.getStringExtra("HwId");
            json.put("userId",userId);
            json.put("userName",userName);
            json.put("hwId",hwId);
            fileList = new JSONArray();
            if(!mFileList.isEmpty()){
                for(int i = 0; i < mFileList.size(); i++){
                    fileList.put(mFileList.get(i));
                }
            }
            // Once the loop has run, fileList is never null here; only the length check decides
            // whether the key is sent.
            if(fileList != null && fileList.length() > 0)
                json.put("fileResource", fileList);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }

    /**
     * Submits a guidance answer built from the collected descriptors. Success is the result code
     * "000000", and it posts an event, sets RESULT_OK and finishes; any other outcome shows a
     * failure toast and keeps the screen open.
     */
    private void sendStudentCommitGuidanceAgain() {
        WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error)) {
                    if (!isFinishing()) {
                        Toast.makeText(VideoChooseActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null) {
                        if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                            Toast.makeText(VideoChooseActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            sendStudentCommitGuidanceAgainSuccessMsg();//通知作业详情界面提交成功
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Every descriptor gathered so far goes into the answer.
        JSONArray fileList = new JSONArray();
        if(!mFileList.isEmpty()){
            for(int i = 0; i < mFileList.size(); i++){
                fileList.put(mFileList.get(i));
            }
        }
        String userId = mIntent.getStringExtra("UserId");
        String userName = mIntent.getStringExtra("UserName");
        String pid = mIntent.getStringExtra("Pid");
        // The answer target comes from the "Pid" extra, and the fourth argument is passed as an
        // empty string.
        manager.addAnswer(pid, userId, userName, "", fileList);
    }

    /**
     * Registers an uploaded video as a textbook resource, but only while the run is active.
     * getString throws on a missing resourceUrl or md5, which leaves the value null and fails the
     * run, as does a local file that no longer exists.
     */
    private void upLoadResToCloud(String currentPath, String result) {
        if (mLoading) {
            String resourceId = null;
            String md5 = null;
            File file = new File(currentPath);
            try {
                JSONObject jsonObject = new JSONObject(result);
                resourceId = jsonObject.getString("resourceUrl");
                md5 = jsonObject.getString("md5");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both upload fields and the local file are needed, since the request uses the file's
            // name, length and extension.
            if (resourceId != null && md5 != null && file.exists()) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userSessionId", mJyUser.getUsessionid());
                    params.put("userId", mJyUser.getPersonid());
                    params.put("title", file.getName());
                    params.put("fileSize", ResourcesClassficationChooseActivity.getDataSize(file.length()));
                    params.put("fileLength", file.length());

                    params.put("userName", mJyUser.getName());
                    params.put("fId", resourceId);
                    // The chapter comes from the static ResourcesFragment.self instance, so that
                    // fragment must exist when this runs.
                    params.put("courseChapterId", ResourcesFragment.self.getCurChapterId());
                    params.put("courseChapterName", ResourcesFragment.self.getCurChapterName());
                    params.put("fileExt", getFileExit(file.getName()));
                    params.put("thumbnailUrl", "");
                    params.put("md5", md5);
                    params.put("platformCode", mJyUser.getPlatformCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseWebLoadManager manager = new BaseWebLoadManager();
                manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
                manager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, params);
            } else {
                onUploadFailed();
            }
        }
    }

    /**
     * Creates a net-disk entry for an uploaded video while the run is active, with the same checks
     * as upLoadResToCloud. This request goes through startJsonLoad rather than
     * startWorkJSONObjectLoad.
     */
    private void upLoadResToNetdisk(String currentPath, String result) {
        if (mLoading) {
            String resourceId = null;
            String md5 = null;
            File file = new File(currentPath);
            try {
                JSONObject jsonObject = new JSONObject(result);
                resourceId = jsonObject.getString("resourceUrl");
                md5 = jsonObject.getString("md5");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (resourceId != null && md5 != null && file.exists()) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userId", mJyUser.getPersonid());
                    params.put("userName", mJyUser.getName());
                    params.put("title", file.getName());
                    // The fid must be numeric here. A NumberFormatException is caught by the broad
                    // catch, which leaves fid and the keys after it out of the request that is
                    // still sent.
                    params.put("fid", Long.valueOf(resourceId));
                    params.put("resForm", "1");
                    params.put("resSource", "手机相册");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseWebLoadManager manager = new BaseWebLoadManager();
                manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
                manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
            } else {
                onUploadFailed();
            }
        }
    }

    /**
     * Returns the text after the last dot: "clip.mp4" gives "mp4", while "clip" and "clip." both
     * give "".
     */
    private String getFileExit(String filename) {
        int index = filename.lastIndexOf(".");
        if (index >= 0 && index < filename.length()) {
            return filename.substring(index + 1);
        }
        return "";
    }

    /**
     * Shared by the resource and net-disk registrations. It advances the queue after a "000000"
     * result and fails the run on an error, a null body, any other code or unparsable JSON.
     */
    class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String> {
        private String currentFilePath;

        public UploadCloudListener(String currentPath) {
            currentFilePath = currentPath;
        }

        @Override
        public void OnStart() {

        }

        @Override
        public void OnError(String error) {
            Log.e("wang", "OnError, msg =" + error);
            onUploadFailed();
        }

        @Override
        public void OnEnd(String result) {
            // A null body counts as a failure, the same as a network error.
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("result").equals("000000")) {
                        // Like the direct upload path: the finished item leaves the queue, and the
                        // next file, if any, starts with the counter raised.
                        String nextPath = getNextVideoPath(currentFilePath);
                        if (TextUtils.isEmpty(nextPath)) {
                            dismissMyDialog();
                            mUploadBtn.setEnabled(true);
                            mLoading = false;
                            setResult(RESULT_OK);
                            finish();
                            // These calls still run after finish(), because finish only schedules
                            // the activity to close; setResult comes before it so the caller
                            // receives RESULT_OK.
                            if (mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES)) {
                                notifyTextBookResUploadSuccess();
                            }else if(mAction.equalsIgnoreCase(Action.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK)){
                                notifyNetdiskResUploadSuccess();
                                //与网盘资料上传列表同步
                                String contentid = jsonObject.optJSONObject("data").optString("contentId");
                                // When the server returns a contentId, the video is copied into
                                // the resources folder as contentId plus the original extension,
                                // so the local net-disk list can find it.
                                if(!contentid.equals("")){
                                    File file = new File(currentFilePath);
                                    String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(currentFilePath);
                                    File newfile = new File(newfilepath);
                                    FileUtil.copyfile(file, newfile, false);
                                }
                            }
                        } else {
                            mCurrentUploadCount ++;
                            loadMyDialogProgress(0, mCurrentUploadCount);
                            upLoadFile(nextPath);
                        }
                    } else {
                        onUploadFailed();
                    }
                } catch (JSONException e) {
                    onUploadFailed();
                }
            } else {
                onUploadFailed();
            }
        }
    }

    /**
     * Returns the screen to idle and keeps the selection, so the user can press upload again.
     */
    private void onUploadFailed() {
        ToastUtil.showLongToast(VideoChooseActivity.this, "上传失败，请稍后再试");
        mUploadBtn.setEnabled(true);
        mLoading = false;
        dismissMyDialog();
    }

    /**
     * Each event is a Bundle told apart by its keys. Default and AMS successes carry the raw
     * response under "extra_info" and the local path, with extra_type 3.
     */
    private void sendDefaultSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 3);
        EventBus.getDefault().post(mbBundle);
    }

    private void sendSuccessMsg(String id, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("work_video", id);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 3);
        EventBus.getDefault().post(mbBundle);
    }

    private void sendTeacherHomeworkSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 3);
        EventBus.getDefault().post(mbBundle);
    }

    private void sendTeacherGuidanceSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 3);
        EventBus.getDefault().post(mbBundle);
    }

  /**
   * Student answer uploads use their own status key and answer_type "4" instead of extra_type.
   */
  private void sendStudentCommitWorkAnswerSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putString("answer_type", "4");
        EventBus.getDefault().post(mbBundle);
    }

  /**
   * ResId carries the fid of the last uploaded descriptor, or "" when none was collected.
   */
  private void sendStudentCommitHomeworkAgainSuccessMsg(String id) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("SubmitSuccess", true);
      bundle.putString("ResId", id);
      EventBus.getDefault().post(bundle);
  }

  private void sendStudentCommitGuidanceAgainSuccessMsg() {
      Bundle bundle = new Bundle();
      bundle.putBoolean("CommitGuidanceSuccess", true);
      EventBus.getDefault().post(bundle);
  }

    /**
     * Asks resource lists to refresh, with resType 0.
     */
    private void notifyTextBookResUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", 0);
        EventBus.getDefault().post(bundle);
    }

    private void notifyNetdiskResUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NetdiskResUploadSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    private void showMaxUploadDialog(String title) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(VideoChooseActivity.this);
        dialogBuilder.withTitle(title)
                .withMessage(null).withDividerColor(null)
                .withButtonLeftText("确定")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).show();
    }

    /**
     * Cancelling the progress dialog, for example with back, leads to the abandon-or-continue
     * prompt and does not silently drop the upload.
     */
    private void showMyDialog() {
        showDialog("正在上传");
        setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterruptDialog();
            }
        });
    }

    private void dismissMyDialog() {
        dismissdialog();
    }

    /**
     * Called with a percentage and count -1 during a transfer, and with 0 and the new 1-based file
     * number when the next file starts.
     */
    private void loadMyDialogProgress(int progress, int count) {
    }

}
