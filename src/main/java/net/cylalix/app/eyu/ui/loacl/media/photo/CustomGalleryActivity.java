/*
 * Shows the device's photos in a grid grouped by album, lets the user pick one or several, and
 * either returns the chosen paths to the caller or uploads them one after another. The intent
 * action, kept in mAction, decides the button layout in init, the upload target in
 * upLoadPicHomework, the event posted by UploadCallback and the handling in onActivityResult. The
 * selection lives in the static ImageUtils.sImageItems list, which the grid, the preview-screen
 * round trip and the upload chain all read and change. Uploads run as a chain: each success
 * removes the finished path through getNextImgPath and starts the new first entry, until the list
 * is empty and a final step posts EventBus events, commits files or closes the screen.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Action;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.utils.WidgetController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义相机胶卷
 */
public class CustomGalleryActivity extends BaseActivity implements View.OnClickListener, GalleryAdapter.OnItemCheckListener {

    /**
     * Request codes for startActivityForResult. The preview screen uses the literal 100 instead,
     * and onActivityResult branches on all three.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;     //拍照
    private static final int REQUEST_RES_TYPE = 2;          //选择资源分类
    /**
     * Request code passed to checkPermissions. Both permission callbacks ignore any other code, so
     * init is tied to this one request.
     */
    public static final int PERMISSION_START = 150;
    static final String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Maximum selection size, checked in onCheck and mOkClickListener and shown in the button
     * labels as "(n/limit)". Because it is static, a value set from one launch's "limit" extra is
     * also the default for the next launch that omits the extra.
     */
    public static int limit = 9;             //可以选择的最大图片数量

    /**
     * Compared case-insensitively everywhere except one endsWith check in init. An empty or null
     * action makes onCreate close the screen before any setup.
     */
    private String mAction = "";                                            //操作类型
    private ArrayList<ImageItem> mCustomGallery = new ArrayList<ImageItem>();   //当前相册图片
    private PopupWindow mPopupWindow;
    private Button mBtnUpload;
    private View view_title, llBottomContainer;
    GridView gridGallery;
    Handler handler;
    GalleryAdapter adapter;
    Button btnGalleryOk;
    Button btnPre;
    private Button resUploadPre, resUploadNext;
    private TextView tv_floder, resUploadNum;
    ImageView imgNoMedia;
    private View gallery_container;
    private GalleryFolderAdapter mGalleryFolderAdapter;
    private List<Album> mAllAlbums;
    /**
     * Album whose images the grid shows. It starts as the all-photos album from initAlbum, is
     * replaced on folder selection, and is passed whole to the preview screen by the multi-pick
     * click listener.
     */
    private Album key;
    private JyUser jyUser;
    private ImageButton leftBtn;
    private TextView title;
    private Button rightBtn2;
    private View layBottomResUpload;
    /**
     * Index into the folder list. 0 is the all-photos entry, and any other value makes back return
     * to all photos instead of closing.
     */
    private int mCurrentSelectedPos = 0;
    /**
     * Checked only at the start of upLoadPicHomework, so an upload already in flight is stopped by
     * the manager cancels in showInterruptDialog, not by this flag.
     */
    private boolean mInterrupt = false;            //是否取消上传
    /**
     * True from uploads until the chain ends or fails. While true, back shows the interrupt
     * prompt; while false, both resource upload steps do nothing.
     */
    private boolean mLoading = false;
    /**
     * Cleared and refilled with a single path on every compressedPath call, so it never holds more
     * than one entry after that call.
     */
    private ArrayList<String> photos = new ArrayList<String>();       //用于压缩图片
    /**
     * Holds the most recent CmsUploadFileManager so showInterruptDialog can cancel it. Each CMS
     * upload replaces it with a new manager.
     */
    private CmsUploadFileManager mCmsUploadManager;
    /**
     * File descriptors gathered from each successful upload in the two redo actions, sent as one
     * file list once the last image is done.
     */
    private List<JSONObject> mFileList = new ArrayList<JSONObject>();
    private UploadDialog mUploadDialog;                             //自定义进度条
    /**
     * Reset to 1 by uploads and raised by one before each following image.
     * UploadCallback.onFailure treats a value above 1 as proof that an earlier image already went
     * up.
     */
    private int mCurrentUploadCount = 1;                       //图片上传进度
    /**
     * Shared by every non-CMS upload and by the feedback image upload; showInterruptDialog cancels
     * its multipart upload.
     */
    private UploadFileManager mUploadManager = new UploadFileManager();

    @Override
    protected void onRequestPermissionsSuccess(boolean allGranted, int requestCode) {
        if (requestCode == PERMISSION_START) {
            init();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantedResult) {
        // Without the permission the screen shows a toast and closes. The isFinishing check skips
        // both when the activity is already closing.
        if (requestCode == PERMISSION_START) {
            if (!isFinishing()) {
                ToastUtil.showLongToast(this, "无法打开,请查看是否打开读写手机存储权限");
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);
        // The selection list is static and would otherwise still hold picks from an earlier visit.
        // It has to be empty before init computes the enabled state of the confirm buttons.
        ImageUtils.sImageItems.clear();
        initTitle();
        // Drops Universal Image Loader's in-memory bitmaps before the grid starts loading
        // thumbnails for this screen.
        ImageLoader.getInstance().clearMemoryCache();
        mAction = getIntent().getAction();
        // An intent "limit" extra overrides the current static value; without the extra the old
        // value is kept.
        limit = getIntent().getIntExtra("limit", limit);
        // TextUtils.isEmpty also treats a null action as empty. Such an action has no layout in
        // init, so the screen closes before the user is read and permissions are requested.
        if (TextUtils.isEmpty(mAction)) {
            finish();
            return;
        }
        // The saved user decides between the two upload services later and supplies ids, names and
        // the platform code for resource uploads and guidance answers.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // The rest of setup continues in onRequestPermissionsSuccess once the request succeeds, or
        // the screen closes in onRequestPermissionsFailed.
        checkPermissions(PERMISSION_START, permissions);
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);

        title = (TextView) findViewById(R.id.title);
        title.setText("相机胶卷");
        // Both the title's left button and the back key go through keyBackClicked, so a running
        // upload is offered for cancellation before the screen closes.
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyBackClicked();
            }
        });
        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("完成");
        // The 完成 button returns the chosen paths through mOkClickListener. Of the action branches
        // in init, only ACTION_MULTIPLE_PICK makes it visible.
        rightBtn2.setOnClickListener(mOkClickListener);
    }

    private void init() {
        handler = new Handler();
        view_title = findViewById(R.id.view_title);
        tv_floder = (TextView) findViewById(R.id.tv_floder);
        btnPre = (Button) findViewById(R.id.btnPre);
        gallery_container = findViewById(R.id.gallery_container);
        llBottomContainer = findViewById(R.id.llBottomContainer);
        layBottomResUpload = findViewById(R.id.lay_res_load);
        resUploadPre = (Button) layBottomResUpload.findViewById(R.id.btn_pre);
        resUploadNext = (Button) layBottomResUpload.findViewById(R.id.btn_next);
        resUploadPre.setOnClickListener(this);
        resUploadNext.setOnClickListener(this);
        resUploadNum = (TextView) findViewById(R.id.tv_selected_num);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(false);
        adapter = new GalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
        adapter.setOnItemCheckListener(this);

        // With both flags true, Universal Image Loader pauses image loading while the grid scrolls
        // and while it flings, and resumes when it settles.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);

        // This looks up the same R.id.btnPre view as btnPre, so btnGalleryOk and btnPre are one
        // button. Its clicks go to onClick, which opens the preview of the current selection.
        btnGalleryOk = (Button) findViewById(R.id.btnPre);
        btnGalleryOk.setOnClickListener(this);
        mBtnUpload = (Button) findViewById(R.id.btnUpload);
        mBtnUpload.setOnClickListener(this);

        // Each branch picks which confirm control shows (the title 完成, the upload button or the
        // resource bottom bar), sets the grid click listener, and sets single or multiple pick in
        // the adapter. The checks run in order, so the first matching action wins.
        if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK)) {
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.VISIBLE);
            mBtnUpload.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_PICK)) {
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            btnPre.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            adapter.setMultiplePick(false);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_DEFAULT)
                || (mAction.endsWith(Action.ACTION_MULTIPLE_PICK_TO_AMS))) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            // Labels the upload button with the current count; on entry that reads 上传(0/9) with
            // the default limit and the button is disabled.
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if ((mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD))
                || (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD))) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_DEFAULT)) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        }
        // The adapter is attached before albums exist; it receives images only when initAlbum
        // calls loadByFloder.
        gridGallery.setAdapter(adapter);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);


        // Album loading goes through the project's AsyncTask: ImageUtils.getAlbums in
        // doInBackground, then initAlbum and checkImageStatus in onPostExecute. The grid contents,
        // mAllAlbums and the folder popup therefore only exist after the albums arrive.
        new AsyncTask<Void, Void, List<Album>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Album> doInBackground(Void... unused) {

                return ImageUtils.getAlbums(CustomGalleryActivity.this);

            }

            @Override
            protected void onPostExecute(List<Album> result) {
                super.onPostExecute(result);
                initAlbum(result);
                checkImageStatus();
            }
        }.execute();

        // The selection was cleared in onCreate, so these buttons normally start disabled until
        // onCheck adds a photo.
        if (ImageUtils.sImageItems.size() == 0) {
            rightBtn2.setEnabled(false);
            btnPre.setEnabled(false);
            mBtnUpload.setEnabled(false);
        } else {
            rightBtn2.setEnabled(true);
            btnPre.setEnabled(true);
            mBtnUpload.setEnabled(true);
        }

        // Puts the resource bottom bar into its empty look with a count of 0, even for actions
        // that keep the bar hidden.
        refreshResUploadView();
    }

    private void initPopMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gallery_actionsheet, null);

        // The popup fills the space between the title bar and the bottom bar: screen height minus
        // both bars and the status bar, plus 8dp. With a 1920px screen, two 144px bars and a 72px
        // status bar, popHeight is 1560 before the 8dp is added.
        int popHeight = DisplayUtil.getScreenHeight(this)
                - WidgetController.getHeight(llBottomContainer)
                - WidgetController.getHeight(view_title)
                - getStatutsBarHeight();
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getBaseContext(), 8) + popHeight);
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ListView galleryListView = (ListView) layout.findViewById(R.id.listView1);
        // The adapter is built on mAllAlbums itself, so this must run after initAlbum has filled
        // that list; index 0 is the all-photos album.
        mGalleryFolderAdapter = new GalleryFolderAdapter(this, mAllAlbums);
        galleryListView.setAdapter(mGalleryFolderAdapter);
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a folder records its index for keyBackClicked, marks it checked, swaps
                // the grid contents and the folder label, then closes the popup.
                mCurrentSelectedPos = position;
                key = (Album) parent.getAdapter().getItem(position);
                mGalleryFolderAdapter.updateCheck(key);
                loadByFloder(key);
                tv_floder.setText(key.getName());
                if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
            }
        });
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu or back on its first press closes the popup; returning false lets the key
                // event keep propagating.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
                }
                return false;
            }
        });
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击列表以外的区域时关闭弹窗
                View view = layout.findViewById(R.id.listView1);
                int y = (int) event.getY();
                int x = (int) event.getX();
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!bounds.contains(x, y)) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the popup's background layout, so a tap
                // outside the list only closes the popup.
                return true;
            }
        });
        // Focusable and outside-touchable let the popup receive key events and close on touches
        // outside its window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    /**
     * Reads the platform's internal status_bar_height dimension by reflection and converts it to
     * pixels. Any failure, such as a missing class or field, is caught and the method returns 0,
     * which only makes the folder popup taller by the status bar height.
     */
    private int getStatutsBarHeight() {
        Class<?> c = null;
        Object obj = null;
        java.lang.reflect.Field field = null;
        int resId = 0;
        int sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }


    /**
     * mCustomGallery points at the album's own list, not a copy.
     */
    private void loadByFloder(Album floder) {
        mCustomGallery = floder.getImages();
        adapter.addAll(mCustomGallery);
    }

    private void checkImageStatus() {
        // Runs only after the first album load; switching folders later does not update the
        // empty-media image.
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both preview buttons, in the grid bar and in the resource bar, open the preview on a
        // fresh Album built from the current selection, starting at index 0, with request code 100
        // handled in onActivityResult.
        switch (v.getId()) {
            case R.id.btnPre:
            case R.id.btn_pre:
                Intent intent = new Intent(CustomGalleryActivity.this, CustomGalleryPreActivity.class);
                Album album = new Album();
                album.addImage(ImageUtils.sImageItems);
                intent.putExtra(Album.class.getSimpleName(), album);
                intent.putExtra("p", 0);
                intent.putExtra("limit", limit);
                startActivityForResult(intent, 100);
                break;
            case R.id.layout_floder:
                showFloder();
                break;
            case R.id.btnUpload:
                // Clearing mInterrupt lets a new chain start after an earlier one was abandoned.
                // upLoadPics repeats the network check and adds the mobile-data prompt.
                mInterrupt = false;
                if (NetWorkUtil.isAvailable(CustomGalleryActivity.this)) {
                    upLoadPics();
                } else {
                    Toast.makeText(CustomGalleryActivity.this, R.string.network_offline, Toast.LENGTH_LONG).show();
                }
                break;
            // The resource bar's next button starts the same upload path as the upload button.
            case R.id.btn_next:
                mInterrupt = false;
                if (NetWorkUtil.isAvailable(CustomGalleryActivity.this)) {
                    upLoadPics();
                } else {
                    Toast.makeText(CustomGalleryActivity.this, R.string.network_offline, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Starts the upload of one image and is also the step each success callback calls for the next
     * image. The image is compressed first; resource branches still upload the original file, and
     * the feedback branch compresses again inside its own helper.
     */
    private void upLoadPicHomework(String currentImgPath) {
        // Nothing starts once the user has abandoned the upload or when the path is empty.
        if (!mInterrupt) {
            if (!TextUtils.isEmpty(currentImgPath)) {
                String newPath = compressedPath(currentImgPath);
                File file = new File(newPath);
                // getStringExtra yields null when the launching intent carries no "UserId".
                String userId = getIntent().getStringExtra("UserId");
                if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK)) {
                    mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)
                        || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)) {
                    //老师创建相关--交AMS的使用AMS的云盘，否则使用百度的云盘
                    if (!jyUser.isWorkUseBaiduCloud()) {
                        // The new manager is kept in mCmsUploadManager so the interrupt prompt can
                        // cancel it.
                        mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                        mCmsUploadManager.upload2CMS();
                    } else {
                        mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                    }
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_AMS)) {
                    // Same choice as the teacher branch, but keyed on the user's netdisk flag, and
                    // the non-CMS path uses the netdisk variant of the upload.
                    if (!jyUser.isNetDiskUseBaiduCloud()) {
                        mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                        mCmsUploadManager.upload2CMS();
                    } else {
                        mUploadManager.uploadNetdiskBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                    }
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)) {
                    mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)) {
                    mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)) {
                    mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD)) {
                    feedbackCommitPic(currentImgPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)
                        || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                    // Resource actions go through upLoadResFile, which also requires mLoading to
                    // be true and uploads the uncompressed file.
                    upLoadResFile(currentImgPath);
                } else {
                    // Any other action uses the default upload; UploadCallback then posts the
                    // matching default or generic success event.
                    mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
                }
            }
        }
    }

    /**
     * Feedback images go through a separate image endpoint. A "200" status with a url posts a
     * success event, and an empty url or any other status posts a failure. The chain moves to the
     * next image either way.
     */
    private void feedbackCommitPic(final String path) {
        String newPath = compressedPath(path);
        File file = new File(newPath);
        mUploadManager.uploadForImg(file, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result.toString();
                JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
                if (jsonObject != null) {
                    String status = jsonObject.optString("status");
                    if ("200".equals(status)) {
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            sendFeedbackStatus(true, url, path);
                        } else {
                            sendFeedbackStatus(false, url, path);
                        }
                    } else {
                        sendFeedbackStatus(false, "", path);
                    }
                }
                // getNextImgPath removes the finished path from the selection and returns the next
                // one; an empty result means this was the last image, so the screen closes.
                String nextPath = getNextImgPath(path);
                if (TextUtils.isEmpty(nextPath)) {
                    dismissMyDialog();
                    mBtnUpload.setEnabled(true);
                    mLoading = false;
                    finish();
                } else {
                    // Advances the counter and starts the next image through upLoadPicHomework,
                    // which routes it back to this method for the feedback action.
                    mCurrentUploadCount += 1;
                    loadMyDialogProgress(0, mCurrentUploadCount);

                    upLoadPicHomework(nextPath);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showLongToast(CustomGalleryActivity.this, msg);
                dismissMyDialog();
                mBtnUpload.setEnabled(true);
                mLoading = false;
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    Log.e("peng", "onLoading, progress=" + (100 * current / total) + "%");
                    int progress = (int) (100 * current / total);
                    loadMyDialogProgress(progress, -1);
                }
                super.onLoading(total, current, isUploading);
            }
        });
    }

    //压缩图片
    private String compressedPath(String path) {
        String newPath = path;
        photos.clear();
        photos.add(path);
        // CompressImage takes a list and only its first result is used; a null or empty result
        // keeps the original path.
        ArrayList<String> compressPath = CompressImage.compressedImagesPaths(photos);
        if (compressPath != null && compressPath.size() > 0) {
            newPath = compressPath.get(0);
        }
        return newPath;
    }

    //删除已上传的图片，返回下一张图片的地址
    private String getNextImgPath(String preImgPath) {
        int size = ImageUtils.sImageItems.size();
        // Removes the first item whose path matches, unselecting it first, then returns the new
        // head. With selection [a, b, c], passing a leaves [b, c] and returns b. If no path
        // matches, nothing is removed and the current head is returned.
        for (int i = 0; i < size; i++) {
            ImageItem imageItem = ImageUtils.sImageItems.get(i);
            if (preImgPath.equals(imageItem.getPath())) {
                imageItem.setSelected(false);
                ImageUtils.sImageItems.remove(imageItem);
                break;
            }
        }
        return ImageUtils.sImageItems.size() == 0 ? "" : ImageUtils.sImageItems.get(0).getPath();
    }

    private void upLoadPics() {
        //如果使用移动或者联通网络，提醒用户
        if (NetWorkUtil.networkType(CustomGalleryActivity.this) == NetWorkUtil.TYPE_MOBILE) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(CustomGalleryActivity.this);
            dialogBuilder.withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？")
                    .withMessage(null).withDividerColor(null)
                    .withButtonLeftText("继续上传").withButtonRightText("取消上传")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploads();
                            dialogBuilder.dismiss();
                        }
                    }).setButtonRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();
        } else if (NetWorkUtil.networkType(CustomGalleryActivity.this) == NetWorkUtil.TYPE_WIFI) {
            // On Wi-Fi the upload starts without a prompt; any network type other than mobile or
            // Wi-Fi is treated as offline.
            uploads();
        } else {
            Toast.makeText(CustomGalleryActivity.this, R.string.network_offline, Toast.LENGTH_LONG).show();
        }
    }


    private void uploads() {
        final int size = ImageUtils.sImageItems.size();
        // An empty selection only shows a toast and starts nothing.
        if (size == 0) {
            Toast.makeText(CustomGalleryActivity.this, "请选择上传图片", Toast.LENGTH_LONG).show();
        } else {
            //从网盘进入相机胶卷，上传图片之后转到网盘
            if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                // Netdisk resources are not uploaded here: each file that still exists is handed
                // to NetdiskUploadManager with an analytics event per file, and the screen closes
                // at once. Paths whose file no longer exists are dropped.
                ArrayList<File> files = new ArrayList<>();
                for(ImageItem item : ImageUtils.sImageItems){
                    File file = new File(item.getPath());
                    if(file.exists()){
                        UmengEvent.addNetdiskEvent(CustomGalleryActivity.this, "action_person_resource_upload_image");
                        files.add(file);
                    }
                }
                NetdiskUploadManager.instance().addUploadFiles(files);
                ToastUtil.showToast(CustomGalleryActivity.this, "文件上传中...");
                NetdiskUploadManager.instance().notifyActivitys(NetdiskUploadManager.STATE_UPLOADING);
                finish();
            } else {
                // Other actions start the chain with the first selected path. The dialog, the
                // disabled button and mLoading are reset by the final callback or by a failure.
                mCurrentUploadCount = 1;
                showMyDialog();
                mBtnUpload.setEnabled(false);
                mLoading = true;
                upLoadPicHomework(ImageUtils.sImageItems.get(0).getPath());
            }
        }
    }

    /**
     * Each send method posts a Bundle on the default EventBus, and receivers tell them apart by
     * which keys are present, so the key names are the contract with the receiving screens.
     */
    private void sendDefaultSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    //老师创建互动引导上传图片
    private void sendTeacherCreateGuidanceUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        // Same shape as the default message, but flagged with the teacher_guidance_upload key
        // instead of upload_status.
        mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    //老师创建互动作业上传图片
    private void sendTeacherCreateHomeworkUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        // Same shape as the default message, flagged with the teacher_homework_upload key.
        mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    //学生上传作业回答
    private void sendStudentWorkAnswerUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        // answer_type is fixed at "2", and unlike the other upload messages this one carries no
        // extra_type.
        mbBundle.putString("answer_type", "2");
        EventBus.getDefault().post(mbBundle);
    }

    //学生上传互动作业-重新提交-成功
    private void sendStudentCommitHomeworkAgainSuccessMsg(String id) {
        Bundle bundle = new Bundle();
        // ResId is the fid of the last collected file, or empty when none was collected.
        bundle.putBoolean("SubmitSuccess", true);
        bundle.putString("ResId", id);
        EventBus.getDefault().post(bundle);
    }

    //学生上传互动预习引导-重新提交-成功
    private void sendStudentCommitGuidanceAgainSuccessMsg() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommitGuidanceSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Used by actions with no specific branch in UploadCallback; work_pic carries the resource id
     * that WorkUtil extracts from the upload response.
     */
    private void sendSuccessMsg(String id, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("work_pic", id);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    //互动反馈-图片上传结果
    private void sendFeedbackStatus(boolean isSuccess, String url, String localPath) {
        Bundle mbBundle = new Bundle();
        // Sent once per feedback image with the local path, so a receiver can match each result to
        // the image it picked.
        mbBundle.putBoolean("upload_img_success", isSuccess);
        mbBundle.putString("local_path", localPath);
        mbBundle.putString("net_url", url);
        EventBus.getDefault().post(mbBundle);
    }

    private void addHomeworkFileList(String result) {
        // A blank or unparsable response adds nothing, so the later commit carries fewer files
        // instead of failing.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newHomeworkResObject(extraObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void addGuidanceFileList(String result, String userId, String userName) {
        // Same as addHomeworkFileList, but builds the guidance answer format with the caller's
        // user id and name.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newGuidanceResObject(extraObject, userId, userName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps upload response fields to the homework commit format: resourceName becomes
     * resourceOldName, resourceUrl becomes fid, and fileType is fixed at "2". optString turns
     * missing fields into empty strings.
     */
    private JSONObject newHomeworkResObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("fileType", "2");
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Maps the same response to the guidance answer format, renaming resourceExt to ext and
     * resourceSize to length, and adding the user and the platform code.
     */
    private JSONObject newGuidanceResObject(JSONObject extraObject, String userId, String userName) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("userId", userId);
            resourceObject.put("userName", userName);
            resourceObject.put("platformCode", jyUser.getPlatformCode());
            resourceObject.put("ext", extraObject.optString("resourceExt"));
            resourceObject.put("length", extraObject.optString("resourceSize"));
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }


    //提交互动作业-重做
    private void sendStudentCommitHomeworkAgain() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        // Runs after the last image of a homework redo. A "000000" result posts the success event
        // and closes with RESULT_OK; any other result keeps the screen open with the server's desc
        // or a failure toast.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!isFinishing()) {
                    dismissMyDialog();
                    // The dialog and mLoading are cleared on every outcome, so the back key no
                    // longer shows the interrupt prompt.
                    mLoading = false;
                    if (result != null) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("result").equals("000000")) {
                                    Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    String fid = "";
                                    // The last file in the list supplies the fid; it stays empty
                                    // when no file was collected.
                                    if (!mFileList.isEmpty()) {
                                        fid = mFileList.get(mFileList.size() - 1).optString("fid");
                                    }
                                    sendStudentCommitHomeworkAgainSuccessMsg(fid);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showLongToast(CustomGalleryActivity.this, jsonObject.optString("desc"));
                                }
                            } catch (JSONException e) {
                                ToastUtil.showLongToast(CustomGalleryActivity.this, "提交失败，请检查您的网络状况");
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String userId = getIntent().getStringExtra("UserId");
        String userName = getIntent().getStringExtra("UserName");
        String hwId = getIntent().getStringExtra("HwId");

        // userId, userName and hwId come from the launching intent; fileResource is only added
        // when at least one file was collected.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("hwId", hwId);
            JSONArray fileList = new JSONArray();
            if (!mFileList.isEmpty()) {
                for (int i = 0; i < mFileList.size(); i++) {
                    fileList.put(mFileList.get(i));
                }
            }
            if ((fileList != null) && (fileList.length() > 0)) {
                json.put("fileResource", fileList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }

    //提交互动预习-重做
    private void sendStudentCommitGuidanceAgain() {
        WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        // Sends the collected files as the answer for the intent's pid with an empty text. A
        // "000000" result posts CommitGuidanceSuccess and closes with RESULT_OK.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null) {
                        // A null or non-"000000" result keeps the screen open with a failure
                        // toast.
                        if (!TextUtils.isEmpty(result.getResult()) && ("000000".equals(result.getResult()))) {
                            Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            sendStudentCommitGuidanceAgainSuccessMsg();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String userId = getIntent().getStringExtra("UserId");
        String userName = getIntent().getStringExtra("UserName");
        String pid = getIntent().getStringExtra("pid");
        JSONArray fileList = new JSONArray();
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < mFileList.size(); i++) {
                fileList.put(mFileList.get(i));
            }
        }
        manager.addAnswer(pid, userId, userName, "", fileList);
    }

    @Override
    public void onBackPressed() {
        // Closes the folder popup first when it is showing; otherwise closes the screen without
        // the upload prompt that keyBackClicked gives.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showFloder() {
        // Before the albums load mPopupWindow is null and nothing happens.
        if (mPopupWindow != null) {
            int[] location = new int[2];
            llBottomContainer.getLocationOnScreen(location);
            // Places the popup so its bottom edge meets the top of the bottom bar: with the bar at
            // y=1700 and a popup 1500px high, it is drawn at y=200.
            mPopupWindow.showAtLocation(llBottomContainer, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
        }
    }

    private void initAlbum(List<Album> result) {
        // The synthetic all-photos album has id "-1" and starts checked, matching
        // mCurrentSelectedPos 0.
        Album allAlbum = new Album();
        allAlbum.setId("-1");
        allAlbum.setName("所有相册");
        allAlbum.setCheck(true);
        List<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Album album = result.get(i);
            // Each album's getImages list is reversed before its images are copied into the
            // combined list.
            Collections.reverse(album.getImages());
            imageItems.addAll(album.getImages());
        }
        try {
            // The legacy merge sort is switched on before sorting. The try/catch keeps a throwing
            // sort, such as a non-numeric subtitle, from stopping album setup. In that case
            // imageItems keeps whatever order it had.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(imageItems, new FileComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        allAlbum.addImage(imageItems);
        key = allAlbum;
        mAllAlbums = new ArrayList<>();
        mAllAlbums.add(allAlbum);
        // The loaded list is reversed only after the combined list is built, so the folder order
        // is the reverse of getAlbums' order while all photos stays first.
        Collections.reverse(result);
        mAllAlbums.addAll(result);
        // The grid starts on the all-photos album, and the popup is built last because its adapter
        // needs mAllAlbums.
        loadByFloder(key);
        initPopMenu();
    }

    /**
     * Orders images by their subtitle read as a long, larger value first. For subtitles "200" and
     * "100", compare("100", "200") returns 1, so "200" sorts ahead. Equal values give 0. Images
     * with an empty subtitle sort last, and Long.parseLong throws on a non-numeric subtitle.
     */
    public class FileComparator implements Comparator<ImageItem> {

        @Override
        public int compare(ImageItem imageItem1, ImageItem imageItem2) {
            // The start value settles empty subtitles: empty against non-empty gives 1, non-empty
            // against empty gives -1, both empty give 0. When both are numbers it starts at -1 and
            // changes only when the first is smaller or equal, so "300" against "200" keeps -1 and
            // 300 sorts first.
            int rst = TextUtils.isEmpty(imageItem1.getSubtitle()) ? (TextUtils.isEmpty(imageItem2.getSubtitle()) ? 0 : 1) : -1;

            if ((!TextUtils.isEmpty(imageItem1.getSubtitle())) && (!TextUtils.isEmpty(imageItem2.getSubtitle()))) {
                if (Long.parseLong(imageItem1.getSubtitle()) < Long.parseLong(imageItem2.getSubtitle())) {
                    rst = 1;
                } else if (Long.parseLong(imageItem1.getSubtitle()) == Long.parseLong(imageItem2.getSubtitle())) {
                    rst = 0;
                }
            }

            return rst;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. Request code 100 is the preview screen, whose
        // "complete" extra means the user confirmed there.
        if (resultCode == RESULT_OK) {
            if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                if (requestCode == 100) {
                    // The preview screen works on the shared selection, so the grid's checks are
                    // rebuilt from it before deciding what to do.
                    updateAdapter();
                    refreshResUploadView();
                    boolean complete = data.getBooleanExtra("complete", false);
                    if (complete) {
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // A photo taken with the camera replaces the whole selection and is uploaded
                    // at once. Its subtitle is the word "image", not the numeric form the album
                    // sort reads.
                    String path = data.getStringExtra("image_path");
                    File imagefile = new File(path);
                    if (imagefile.exists()) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setId(0);
                        imageItem.setTitle(imagefile.getName());
                        imageItem.setSubtitle("image");
                        imageItem.setPath(path);
                        ImageUtils.sImageItems.clear();
                        ImageUtils.sImageItems.add(imageItem);
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_RES_TYPE) {
                    // A successful result from the resource category screen closes this one as
                    // well.
                    finish();
                }
            } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_DEFAULT)
                    || (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_AMS))
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)
                    || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)) {
                // For upload actions, confirming in the preview starts the upload; otherwise only
                // the done and upload counters are refreshed.
                if (requestCode == 100) {
                    updateAdapter();
                    boolean complete = data.getBooleanExtra("complete", false);
                    if (complete) {
                        upLoadPics();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // A camera photo is not uploaded here: the result intent is tagged with the
                    // action, posted on EventBus for another screen to handle, and this screen
                    // closes.
                    data.putExtra("action", mAction);
                    EventBus.getDefault().post(data);
                    finish();
                }
            } else {
                // Actions that return paths, such as ACTION_MULTIPLE_PICK, give back all_path the
                // same way the done button does.
                if (requestCode == 100) {
                    boolean complete = data.getBooleanExtra("complete", false);
                    updateAdapter();
                    if (complete) {
                        List<ImageItem> selected = ImageUtils.sImageItems;
                        String[] all_path = new String[selected.size()];
                        for (int i = 0; i < all_path.length; i++) {
                            all_path[i] = selected.get(i).getPath();
                        }
                        Intent result = new Intent().putExtra("all_path", all_path);
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }

                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    EventBus.getDefault().post(data);
                    finish();
                }
            }
        }

    }

    /**
     * First step of a resource upload: sends the file to storage under the user's person id. An
     * empty path ends the resource chain with an error toast. The second step runs from
     * UploadCallback.onSuccess.
     */
    private void upLoadResFile(String currentImgPath) {
        if (mLoading) {
            if (TextUtils.isEmpty(currentImgPath)) {
                ToastUtil.showLongToast(CustomGalleryActivity.this, "资源上传异常");
                resUploadNext.setEnabled(true);
                mLoading = false;
                dismissMyDialog();
            } else {
                File file = new File(currentImgPath);
                if (!jyUser.isWorkUseBaiduCloud()) {
                    mCmsUploadManager = new CmsUploadFileManager(file, jyUser.getPersonid(), new UploadCallback(currentImgPath));
                    mCmsUploadManager.upload2CMS();
                } else {
                    mUploadManager.uploadBaiduCloud(file, jyUser.getPersonid(), new UploadCallback(currentImgPath));
                }
            }
        }
    }

    /**
     * Second step for textbook resources: registers the stored file with the current chapter from
     * ResourcesFragment.self. getString throws when resourceUrl or md5 is missing, leaving them
     * null, so the check below reports the failure.
     */
    private void upLoadResToCloud(String currentImgPath, String result) {
        if (mLoading) {
            String resourceId = null;
            String md5 = null;
            File file = new File(currentImgPath);
            try {
                JSONObject jsonObject = new JSONObject(result);
                resourceId = jsonObject.getString("resourceUrl");
                md5 = jsonObject.getString("md5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Proceeds only when both ids were read and the local file still exists.
            if (!((resourceId == null) || (md5 == null) || (!file.exists()))) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userSessionId", jyUser.getUsessionid());
                    params.put("userId", jyUser.getPersonid());
                    params.put("title", file.getName());
                    // fileSize is the formatted size from getDataSize, while fileLength carries
                    // the raw byte count.
                    params.put("fileSize", ResourcesClassficationChooseActivity.getDataSize(file.length()));
                    params.put("fileLength", file.length());
                    params.put("userName", jyUser.getName());
                    params.put("fId", resourceId);
                    params.put("courseChapterId", ResourcesFragment.self.getCurChapterId());
                    params.put("courseChapterName", ResourcesFragment.self.getCurChapterName());
                    params.put("fileExt", getFileExit(file.getName()));
                    params.put("thumbnailUrl", "");
                    params.put("md5", md5);
                    params.put("platformCode", jyUser.getPlatformCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseWebLoadManager manager = new BaseWebLoadManager();
                // UploadCloudListener continues with the next image or finishes the chain.
                manager.setOnWebLoadListener(new UploadCloudListener(currentImgPath));
                manager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, params);
            } else {
                onResUploadFailed();
            }
        }
    }

    /**
     * Second step for netdisk resources: creates a netdisk entry whose fid is the stored
     * resourceUrl parsed as a long. The puts share one try block, so an exception in one skips
     * those after it and the request is still sent.
     */
    private void upLoadResToNetdisk(String currentImgPath, String result) {
        if (mLoading) {
            String resourceId = null;
            String md5 = null;
            File file = new File(currentImgPath);
            try {
                JSONObject jsonObject = new JSONObject(result);
                resourceId = jsonObject.getString("resourceUrl");
                md5 = jsonObject.getString("md5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!((resourceId == null) || (md5 == null) || (!file.exists()))) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userId", jyUser.getPersonid());
                    params.put("userName", jyUser.getName());
                    params.put("title", file.getName());
                    params.put("fid", Long.valueOf(resourceId));
                    params.put("resForm", "1");
                    params.put("resSource", "手机相册");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseWebLoadManager manager = new BaseWebLoadManager();
                manager.setOnWebLoadListener(new UploadCloudListener(currentImgPath));
                // Sent with startJsonLoad, unlike the textbook path's startWorkJSONObjectLoad.
                manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
            } else {
                onResUploadFailed();
            }
        }
    }

    /**
     * Returns the text after the last dot: "photo.jpg" gives "jpg", "a.b.png" gives "png", a name
     * ending in a dot gives "", and a name with no dot gives "".
     */
    private String getFileExit(String filename) {
        int index = filename.lastIndexOf(".");
        if (index >= 0 && index < filename.length()) {
            return filename.substring(index + 1);
        } else {
            return "";
        }
    }

    /**
     * Handles the second-step response for one image, keyed by its path, and drives the resource
     * chain: a "000000" result moves to the next image through getNextImgPath, anything else ends
     * it through onResUploadFailed.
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
        public void OnError(String msg) {
            Log.e("wang", "OnError, msg =" + msg);
            onResUploadFailed();
        }

        @Override
        public void OnEnd(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("result").equals("000000")) {
                        String nextPath = getNextImgPath(currentFilePath);
                        if (TextUtils.isEmpty(nextPath)) {
                            dismissMyDialog();
                            resUploadNext.setEnabled(true);
                            mLoading = false;
                            setResult(RESULT_OK);
                            // finish only marks the activity for closing, so the notifications
                            // after it still run.
                            finish();
                            if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)) {
                                notifyTextBookResUploadSuccess();
                            } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                                notifyNetdiskResUploadSuccess();
                                // For netdisk uploads the local file is also copied into the
                                // resources folder, named by the returned contentId plus the
                                // original extension, such as 123.jpg, when contentId is
                                // non-empty.
                                String contentid = jsonObject.optJSONObject("data").optString("contentId");
                                if (!contentid.equals("")) {
                                    File file = new File(currentFilePath);
                                    String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(currentFilePath);
                                    File newfile = new File(newfilepath);
                                    FileUtil.copyfile(file, newfile, false);
                                }
                            }
                        } else {
                            mCurrentUploadCount += 1;
                            loadMyDialogProgress(0, mCurrentUploadCount);
                            // The next image starts again from the first step through
                            // upLoadPicHomework.
                            upLoadPicHomework(nextPath);
                        }
                    } else {
                        onResUploadFailed();
                    }
                } catch (JSONException e) {
                    onResUploadFailed();
                }
            } else {
                onResUploadFailed();
            }
        }
    }

    /**
     * Ends a resource chain: re-enables the next button and clears mLoading, so both upload steps
     * stop and back no longer prompts. Images already uploaded stay removed from the selection.
     */
    private void onResUploadFailed() {
        ToastUtil.showLongToast(CustomGalleryActivity.this, "资源上传失败");
        resUploadNext.setEnabled(true);
        mLoading = false;
        dismissMyDialog();
    }

    private void notifyTextBookResUploadSuccess() {
        // Textbook and netdisk success events differ in the key present; the textbook one also
        // carries resType 0.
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

    private void updateAdapter() {
        // Clears every check in the grid, then marks each item in the shared selection, so the
        // grid mirrors changes made on the preview screen.
        adapter.selectAll(false);
        for (int i = 0; i < ImageUtils.sImageItems.size(); i++) {
            ImageItem imageItem = ImageUtils.sImageItems.get(i);
            adapter.updateSelection(imageItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheck(int position, ImageItem imageItem) {
        // Called by GalleryAdapter when a cell's check is toggled. Membership uses List.contains
        // and remove, so it follows ImageItem.equals.
        if (ImageUtils.sImageItems.contains(imageItem)) {
            ImageUtils.sImageItems.remove(imageItem);
            if (ImageUtils.sImageItems.size() == 0) {
                rightBtn2.setEnabled(false);
                btnPre.setEnabled(false);
                mBtnUpload.setEnabled(false);
            }
        } else {

            // At the limit the pick is refused with a dialog and the counters are left as they
            // were: with limit 9 and nine picked, a tenth tap changes nothing.
            if (ImageUtils.sImageItems.size() >= limit) {
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, "" + limit));
                return;
            }
            ImageUtils.sImageItems.add(imageItem);

            if (ImageUtils.sImageItems.size() > 0) {
                rightBtn2.setEnabled(true);
                btnPre.setEnabled(true);
                mBtnUpload.setEnabled(true);
            }
        }
        // All three confirm controls are refreshed, whichever one the current layout shows.
        setDoneNum();
        setUploadNum();
        refreshResUploadView();
    }

    /**
     * 设置上传按钮状态
     */
    private void setUploadNum() {
        int uploadSize = ImageUtils.sImageItems.size();
        // With 3 of 9 picked the label reads 上传(3/9) and the button is enabled; with none picked
        // it reads 上传(0/9) and is disabled.
        if (uploadSize > 0) {
            mBtnUpload.setEnabled(true);
        } else {
            mBtnUpload.setEnabled(false);
        }
        mBtnUpload.setText("上传(" + uploadSize + "/" + limit + ")");
    }

    /**
     * 设置完成按钮状态
     */
    private void setDoneNum() {
        int doneSize = ImageUtils.sImageItems.size();
        // Shows 完成(3/9) with a selection of three, and a plain, disabled 完成 without one.
        if (doneSize > 0) {
            rightBtn2.setEnabled(true);
            rightBtn2.setText("完成(" + doneSize + "/" + limit + ")");
        } else {
            rightBtn2.setEnabled(false);
            rightBtn2.setText("完成");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst;
        // Back is consumed here and routed to keyBackClicked; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackClicked();
            rst = true;
        } else {
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }

    private void keyBackClicked() {
        // Back first offers to abandon a running upload, then returns from a single folder to the
        // all-photos view, and closes the screen only from the all-photos view.
        if (mLoading) {
            showInterruptDialog();
        } else {
            if (mCurrentSelectedPos != 0) {
                goBackAllGallery();
            } else {
                finish();
            }
        }
    }

    private void goBackAllGallery() {
        // Index 0 of the folder adapter is the all-photos album that initAlbum adds first.
        key = mGalleryFolderAdapter.getItem(0);
        mGalleryFolderAdapter.updateCheck(key);
        loadByFloder(key);
        tv_floder.setText(key.getName());
        if (mPopupWindow != null && mPopupWindow.isShowing()) mPopupWindow.dismiss();
        mCurrentSelectedPos = 0;
    }

    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(CustomGalleryActivity.this);
        dialogBuilder.withTitle("图片正在上传，确定放弃吗？")
                .withMessage(null).withDividerColor(null)
                .withButtonLeftText("放弃上传").withButtonRightText("继续上传")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Abandoning sets mInterrupt so no further image starts, cancels both
                        // upload managers, and closes the screen.
                        mInterrupt = true;
                        mLoading = false;
                        mBtnUpload.setEnabled(true);
                        if (mUploadManager != null) {
                            mUploadManager.cancelBaiduCloudMultipartUpload();
                        }
                        if (mCmsUploadManager != null) {
                            mCmsUploadManager.cancelUpload();
                        }
                        Toast.makeText(CustomGalleryActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
                        dialogBuilder.dismiss();
                        finish();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // Continuing reopens the progress dialog, whose cancel is what opened this prompt.
                showMyDialog();
            }
        }).show();
    }

    View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            List<ImageItem> selected = ImageUtils.sImageItems;
            // Returns the selected paths as a String array under all_path with RESULT_OK. onCheck
            // already refuses picks past the limit, so the size check only catches a larger
            // selection set elsewhere.
            if (selected.size() > limit) {
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, "" + limit));
            } else {
                String[] all_path = new String[selected.size()];
                for (int i = 0; i < all_path.length; i++) {
                    all_path[i] = selected.get(i).getPath();
                }

                Intent data = new Intent().putExtra("all_path", all_path);
                setResult(RESULT_OK, data);
                finish();
            }
        }

    };

    private void showMaxUploadDialog(String title) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(CustomGalleryActivity.this);
        dialogBuilder.withTitle(title)
                .withMessage(null).withDividerColor(null)
                .withButtonLeftText("确定")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

    private void refreshResUploadView() {
        // With nothing picked both resource bar buttons are disabled with gray text; otherwise
        // they are enabled with black and green text. The count label shows the selection size.
        if (ImageUtils.sImageItems.size() == 0) {
            resUploadPre.setEnabled(false);
            resUploadNext.setEnabled(false);
            resUploadPre.setTextColor(0xffababab);
            resUploadNext.setTextColor(0xffababab);
        } else {
            resUploadPre.setEnabled(true);
            resUploadNext.setEnabled(true);
            resUploadPre.setTextColor(0xff000000);
            resUploadNext.setTextColor(0xff45c01a);
        }
        resUploadNum.setText(ImageUtils.sImageItems.size() + "");
    }

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Grid position 0 opens the camera; any other position opens the preview on the
            // current album at position minus one, so tapping position 3 starts the preview at
            // image index 2.
            if (position == 0) {
                Intent intent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                Intent intent = new Intent(CustomGalleryActivity.this, CustomGalleryPreActivity.class);
                intent.putExtra(Album.class.getSimpleName(), key);
                intent.putExtra("p", position - 1);
                intent.putExtra("limit", limit);
                intent.putExtra("action", mAction);
                startActivityForResult(intent, 100);
            }
        }
    };

    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Position 0 opens the camera; any other position returns the tapped item's path as
            // single_path at once, passing the position to adapter.getItem unchanged.
            if (position == 0) {
                Intent intent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                ImageItem item = (ImageItem) adapter.getItem(position);
                Intent data = new Intent().putExtra("single_path", item.getPath());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    private void showMyDialog() {
        // Shows the base activity's progress dialog; cancelling it opens the interrupt prompt.
        showDialog("正在上传");
        setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                showInterruptDialog();
            }
        });
    }

    private void dismissMyDialog() {
        dismissdialog();
    }

    private void loadMyDialogProgress(int progress, int count) {
    }

    /**
     * Callback for one image's upload that remembers its local path. onSuccess reports the result
     * as the action requires and, except for resource actions, starts the next image or the final
     * step; onFailure ends the chain.
     */
    class UploadCallback extends RequestCallBack<String> {
        private String currentImgPath;

        public UploadCallback(String currentImgPath) {
            this.currentImgPath = currentImgPath;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                // The division is done in long arithmetic before the value becomes a float, so 300
                // of 1200 bytes gives 25.0.
                float progress = 100 * current / total;
                Log.d("peng", " progress =" + progress);
                if (progress >= 0) {
                    loadMyDialogProgress((int) progress, -1);
                }
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Results that arrive after the screen started closing are dropped: no event is posted
            // and no next upload starts.
            if (!isFinishing()) {
                if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_DEFAULT)
                        || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_AMS)) {
                    sendDefaultSuccessMsg(responseInfo.result, currentImgPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD)) {
                    sendTeacherCreateHomeworkUploadSuccessMsg(responseInfo.result, currentImgPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD)) {
                    sendTeacherCreateGuidanceUploadSuccessMsg(responseInfo.result, currentImgPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD)) {
                    sendStudentWorkAnswerUploadSuccessMsg(responseInfo.result, currentImgPath);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)) {
                    // Redo actions post nothing per image; they collect file descriptors in
                    // mFileList for the commit after the last image.
                    addHomeworkFileList(responseInfo.result);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)) {
                    String userId = getIntent().getStringExtra("UserId");
                    String userName = getIntent().getStringExtra("UserName");
                    addGuidanceFileList(responseInfo.result, userId, userName);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)) {
                    upLoadResToCloud(currentImgPath, responseInfo.result);
                } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                    upLoadResToNetdisk(currentImgPath, responseInfo.result);
                } else {
                    sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentImgPath);
                }
                //资源上传由UploadCloudListener继续下一张，其余在此继续
                if (!mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)
                        && !mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                    String nextPath = getNextImgPath(currentImgPath);
                    if (TextUtils.isEmpty(nextPath)) {
                        // Redo actions leave the dialog and mLoading to the commit request's
                        // listener instead of clearing them here.
                        if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD)) {
                            sendStudentCommitHomeworkAgain();
                        } else if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD)) {
                            sendStudentCommitGuidanceAgain();
                        } else {
                            dismissMyDialog();
                            mBtnUpload.setEnabled(true);
                            mLoading = false;
                            finish();
                        }
                    } else {

                        mCurrentUploadCount += 1;
                        loadMyDialogProgress(0, mCurrentUploadCount);
                        upLoadPicHomework(nextPath);
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!isFinishing()) {
                Log.e("peng", "onFailure, msg =" + msg);
                //留存了资源上传不同的异常提醒
                if (mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES)
                        || mAction.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK)) {
                    ToastUtil.showLongToast(CustomGalleryActivity.this, "资源上传失败");
                    resUploadNext.setEnabled(true);
                } else {
                    ToastUtil.showLongToast(CustomGalleryActivity.this, "上传失败，请稍后再试");
                    mBtnUpload.setEnabled(true);
                    // After a failure past the first image the screen closes; a failure on the
                    // first image keeps it open with the selection unchanged.
                    if (mCurrentUploadCount > 1) {
                        finish();
                    }
                }
                mLoading = false;
                dismissMyDialog();
            }
        }
    }

    /**
     * Folder list for the popup, backed by the mAllAlbums list passed in. updateCheck marks albums
     * whose id equals the chosen one as checked and clears the rest.
     */
    class GalleryFolderAdapter extends ArrayAdapter<Album> {
        private LayoutInflater mInflater;

        public GalleryFolderAdapter(Context context, List<Album> album) {
            super(context, 0, album);
            mInflater = LayoutInflater.from(context);
        }

        public void updateCheck(Album folder) {
            for (int i = 0; i < getCount(); i++) {
                Album album = getItem(i);
                if (album.getId().equals(folder.getId())) {
                    album.setCheck(true);
                } else {
                    album.setCheck(false);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Album album = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gallery_pick, null);
            }

            ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            TextView tv_folder_name = ViewHolder.get(convertView, R.id.tv_folder_name);
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            ImageView iv_check = ViewHolder.get(convertView, R.id.iv_check);
            try {
                ImageLoader.getInstance().displayImage("file://" + album.getThumbPath(), iv_logo, ImageUtils.displayOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_folder_name.setText(album.getName());
            // The count in parentheses is the size of the album's image list, such as (42).
            tv_num.setText("(" + album.getImages().size() + ")");

            if (album.isCheck()) {
                iv_check.setImageResource(R.drawable.icon_folder_check);
            } else {
                iv_check.setImageResource(R.color.transparent);
            }
            return convertView;
        }
    }
}
