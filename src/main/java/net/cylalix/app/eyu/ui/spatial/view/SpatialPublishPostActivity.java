/*
 * Runs an article-writing screen with a title field and a rich text editor. On send, the editor's
 * text and images are joined into one HTML-like string and passed to the presenter with the chosen
 * category id and range type. Adding an image goes from the picker to onActivityResult, then to a
 * presenter upload, then to onUploadPhotoComplete. That method stores each local path's server
 * address in mUploadedPhotoMap and inserts the local images into the editor. The focus listeners
 * and the soft-keyboard callback share mTitleFocus and mContentFocus to decide whether the bottom
 * area shows the add-photo bar or the range/category select bar.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostPhotoBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPublishPostView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialPublishPostPresenter;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialPublishPostRangeLayout;
import net.cylalix.app.eyu.utils.KeyboardHelper;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.xrichtext.RichTextEditor;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 文章
 */
public class SpatialPublishPostActivity
        extends BaseMvpActivity<SpatialPublishPostView,SpatialPublishPostPresenter>
        implements SpatialPublishPostView,View.OnClickListener, KeyboardHelper.IKeyBoardVisibleListener {

    /**
     * Request codes that onActivityResult uses to tell which launched screen is answering; each
     * must stay distinct.
     */
    private static final int REQUEST_CODE_SELECT_RANGE = 201;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 202;
    private static final int REQUEST_CODE_IMAGE = 101;
    private static final int REQUEST_PREVIEW_PHOTOS = 102;

    private EmojiEditText mTitleEdit;                           //标题
    private RichTextEditor mContentEdit;                                 //内容
    private ImageView mAddPhotoIv;                              //插入图片
    private RelativeLayout mBottomLayout;                       //底部容器
    private LinearLayout mAddExtraBar;                          //添加图片的容器
    private SpatialPublishPostRangeLayout mSelectBar;           //选择范围和分类的容器

    private KeyboardHelper mKeyboardHelper;
    /**
     * Range sent with the post; it keeps TYPE_ALL until the range screen returns RESULT_OK.
     */
    private int mRangeType = SpatialSelectRangeActivity.TYPE_ALL;
    /**
     * Stays null until a category is chosen, in which case sendPost passes a null category id.
     */
    private SpatialPostCategoryBean mSelectCategoryBean;

    /**
     * Written by the two focus listeners and read by onSoftKeyBoardVisible; a view gaining focus
     * clears the other view's flag.
     */
    private boolean mTitleFocus = false;
    private boolean mContentFocus = false;

    /**
     * Maps each local image path shown in the editor to the fileSrc the upload returned;
     * getContentEditData swaps local paths for these values. A repeated local path overwrites the
     * earlier entry.
     */
    private HashMap<String,String> mUploadedPhotoMap = new HashMap<>();

    /**
     * Starts the screen with no extras and expects no result.
     */
    public static void launch(Context cxt){
        Intent intent = new Intent(cxt,SpatialPublishPostActivity.class);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_publish_post_activity);
        initUI();
        // Registered after initUI so the views the keyboard callback toggles are already bound.
        initKeyboardHelper();

    }

    private void initUI(){
        TextView titleTv = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)  findViewById(R.id.leftBtn);
        TextView okTv = (TextView) findViewById(R.id.rightBtn6);
        mTitleEdit = (EmojiEditText) findViewById(R.id.edit_title);
        mContentEdit = (RichTextEditor) findViewById(R.id.edit_content);
        mAddPhotoIv = (ImageView) findViewById(R.id.btn_add_photo);
        mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        mSelectBar = (SpatialPublishPostRangeLayout) findViewById(R.id.layout_select_bar);
        mAddExtraBar = (LinearLayout) findViewById(R.id.layout_add_extra);

        titleTv.setText("写文章");
        okTv.setText("发表");
        backBtn.setVisibility(View.VISIBLE);
        okTv.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        okTv.setOnClickListener(this);
        mAddPhotoIv.setOnClickListener(this);

        // The listener fields are instance initializers, so they are already assigned when the
        // constructor has run and before onCreate.
        mSelectBar.setOnLayoutClickListener(mSelectBarListener);
        mTitleEdit.setOnFocusChangeListener(mTitleFocusChangeListener);
        mContentEdit.setOnEditTextFocusChangeListener(mContentFocusChangeListener);

    }

    private void initKeyboardHelper() {
        mKeyboardHelper = new KeyboardHelper();
        mKeyboardHelper.addOnSoftKeyBoardVisibleListener(this,this);
    }


    @NonNull
    @Override
    public SpatialPublishPostPresenter createPresenter() {
        return new SpatialPublishPostPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn6:
                sendPost();
                break;
            case R.id.btn_add_photo:
                // Picker limited to one image and no camera tile; the chosen paths come back to
                // onActivityResult under REQUEST_CODE_IMAGE.
                SImagePicker.from(this)
                        .maxCount(1)
                        .rowCount(3)
                        .showCamera(false)
                        .pickMode(SImagePicker.MODE_IMAGE)
                        .forResult(REQUEST_CODE_IMAGE);
                break;
            default:
                break;
        }

    }

    /**
     * Title is checked before content, so only the first failing check shows a toast. Content is
     * built from the editor first, and image blocks produce markup, so a post with one image and
     * no text still passes the content check.
     */
    private void sendPost(){
        String title = mTitleEdit.getText().toString();
        String content = getContentEditData();
        if (TextUtils.isEmpty(title)){
            Toast.makeText(this,"标题不能为空",Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(content)){
            Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
        }else {
            String categoryId = null;
            if(mSelectCategoryBean != null){
                categoryId = mSelectCategoryBean.id;
            }
            // The outcome returns through onLoadDataComplete, which closes the screen, or
            // onLoadDataError, which shows a toast and keeps the draft.
            presenter.addPost(categoryId,title, content, mRangeType);
        }

    }

    private void uploadPhoto(List<String> fileList){
        presenter.uploadPhotoList(fileList);

    }

    private void setRangeText(String desc){
        if (mSelectBar != null){
            mSelectBar.setRange(desc);
        }
    }

    private void setCategoryText(String category){
        if (mSelectBar != null){
            mSelectBar.setCategory(category);
        }
    }

    @Override
    public void onLoadDataComplete() {
        finish();
    }

    @Override
    public void onLoadDataError() {
        Toast.makeText(this,"发送文章失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or empty desc shows the default dialog; otherwise the text is shown.
     */
    @Override
    public void onShowLoading(String desc) {
        if (TextUtils.isEmpty(desc)){
            showDialog();
        }else {
            showDialog(desc);
        }

    }

    @Override
    public void onHideLoading() {
        dismissdialog();
    }

    @Override
    public void onUploadPhotoError() {
        Toast.makeText(this,"上传图片失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadPhotoComplete(List<SpatialPostPhotoBean> list) {
        List<String> photoPathList = new ArrayList<>();
        for (SpatialPostPhotoBean bean : list ){
            photoPathList.add(bean.localPath);
            mUploadedPhotoMap.put(bean.localPath,bean.fileSrc);
        }
        insertImagesSync(photoPathList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves range, category and images unchanged.
        if (resultCode != Activity.RESULT_OK){
            return;
        }

        if (requestCode == REQUEST_CODE_SELECT_RANGE){
            // Falls back to TYPE_ALL, the same value mRangeType starts with, when the extra is absent.
            mRangeType = data.getIntExtra(SpatialSelectRangeActivity.SELECT_RANGE_TYPE,SpatialSelectRangeActivity.TYPE_ALL);
            String rangeDesc = data.getStringExtra(SpatialSelectRangeActivity.SELECT_RANGE_DESC);
            Log.e("spatial","mRangeType = " + mRangeType);
            setRangeText(rangeDesc);
        }else if (requestCode == REQUEST_CODE_SELECT_CATEGORY){
            // Replaces any earlier choice, and its title is shown in the select bar.
            mSelectCategoryBean = (SpatialPostCategoryBean) data.getSerializableExtra(SpatialSelectCategoryActivity.SELECT_CATEGORY);
            setCategoryText(mSelectCategoryBean.title);
        }else if (requestCode == REQUEST_CODE_IMAGE){
            // Extras are read by their literal keys from the image picker's result.
            ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            boolean original = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
            Log.e("spatial","original = " + original);
            // The whole list goes to one upload call; a null list uploads nothing.
            if (pathList != null){
                for (int i = 0; i < pathList.size(); i++){
                    Log.e("spatial","pathList.get(" + i + ") = " + pathList.get(i));
                }
                uploadPhoto(pathList);
            }

        }
    }

    /**
     * The category screen receives the current id so it can preselect it; the range screen gets no
     * current value.
     */
    SpatialPublishPostRangeLayout.OnLayoutClickListener mSelectBarListener
            = new SpatialPublishPostRangeLayout.OnLayoutClickListener(){

        @Override
        public void onCategoryClick() {
            String categoryId = null;
            if(mSelectCategoryBean != null){
                categoryId = mSelectCategoryBean.id;
            }
            SpatialSelectCategoryActivity.launchForResult(SpatialPublishPostActivity.this,categoryId,REQUEST_CODE_SELECT_CATEGORY);
        }

        @Override
        public void onRangeClick() {
            SpatialSelectRangeActivity.launchForResult(SpatialPublishPostActivity.this,REQUEST_CODE_SELECT_RANGE);

        }
    };

    /**
     * Title focus hides the add-photo bar, since images are inserted only into the content editor.
     */
    View.OnFocusChangeListener mTitleFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mTitleFocus = hasFocus;
            if (hasFocus){
                mContentFocus = false;
                mAddExtraBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Content focus shows the bottom area with the add-photo bar in place of the select bar;
     * losing focus only clears the flag.
     */
    RichTextEditor.OnEditTextFocusChangeListener mContentFocusChangeListener = new RichTextEditor.OnEditTextFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mContentFocus = hasFocus;
            if (hasFocus){
                mTitleFocus = false;
                mBottomLayout.setVisibility(View.VISIBLE);
                mAddExtraBar.setVisibility(View.VISIBLE);
                mSelectBar.setVisibility(View.GONE);
            }
        }
    };


    /**
     * With the keyboard shown, title focus hides the bottom area and content focus shows the
     * add-photo bar. With neither focused, the bottom area is hidden. With the keyboard hidden,
     * the select bar is shown and the add-photo bar is hidden.
     */
    @Override
    public void onSoftKeyBoardVisible(boolean visible, int keyboardHeight, int screenHeight) {

        Log.e("spatial","onSoftKeyBoardVisible----> visible = " + visible);

        if (visible){
            if (mTitleFocus){
                //标题获得焦点时隐藏底部容器
                mBottomLayout.setVisibility(View.GONE);
            }else if (mContentFocus){
                //内容获得焦点时显示添加图片栏，隐藏选择栏
                mBottomLayout.setVisibility(View.VISIBLE);
                mAddExtraBar.setVisibility(View.VISIBLE);
                mSelectBar.setVisibility(View.GONE);
            }else {
                mBottomLayout.setVisibility(View.GONE);
            }
        }else {
            //软键盘隐藏时显示选择栏，隐藏添加图片栏
            mBottomLayout.setVisibility(View.VISIBLE);
            mAddExtraBar.setVisibility(View.GONE);
            mSelectBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the editor blocks in order. Text is appended as typed, and images are appended as a
     * paragraph img tag that uses the uploaded address. A block with both fields counts as text.
     * Example: the text "Hi" followed by /sd/a.jpg mapped to X gives Hi<p><img src="X"/></p>.
     */
    private String getContentEditData() {
        List<RichTextEditor.EditData> editList = mContentEdit.buildEditData();
        StringBuffer content = new StringBuffer();
        for (RichTextEditor.EditData itemData : editList) {
            if (itemData.inputStr != null) {
                content.append(itemData.inputStr);
            } else if (itemData.imagePath != null) {
                String url = mUploadedPhotoMap.get(itemData.imagePath);
                content.append("<p><img src=\"")
                        .append(url)
                        .append("\"/></p>");
            }
        }
        return content.toString();
    }

    /**
     * Sends each path and inserts it on the main thread. The editor is measured once before the
     * paths are sent, so onNext can read getMeasuredWidth as the width for every inserted image.
     */
    private void insertImagesSync(final List<String> photos) {
        // Both subscribeOn and observeOn use the main thread, so measure and insertImage run on
        // the UI thread.
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull FlowableEmitter<String> emitter) throws Exception {

                try {
                    // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so the editor
                    // takes its natural size.
                    mContentEdit.measure(0, 0);
                    for (String imagePath : photos) {
                        emitter.onNext(imagePath);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, BackpressureStrategy.DROP)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requesting Long.MAX_VALUE up front means the DROP strategy never
                        // discards a path.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(String imagePath) {
                        mContentEdit.insertImage(imagePath, mContentEdit.getMeasuredWidth());
                    }

                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(SpatialPublishPostActivity.this, "图片插入失败:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        Toast.makeText(SpatialPublishPostActivity.this, "图片插入成功", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
