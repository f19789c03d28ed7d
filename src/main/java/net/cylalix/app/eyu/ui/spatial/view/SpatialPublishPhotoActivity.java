/*
 * Collects a description, an album and local photos, then hands them to the presenter for upload.
 * The album comes from a selection screen and is saved through the presenter; initParams reads it
 * back on the next launch so the last album is preselected. Photos come from an external picker,
 * and its result is appended to mSelectPhotoList, the list the grid adapter shows; the grid ends
 * with an add tile. Results from the picker, the preview and the album screen all return through
 * onActivityResult and are told apart by the three request codes. When the presenter reports the
 * photos saved to the album, the activity closes.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imnjh.imagepicker.SImagePicker;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPreviewImageActivity;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPublishPhotoView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialPublishPhotoPresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialPublishPhotoAdapter;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.GridViewForScrollView;

/**
 * 我的空间 发表照片
 * */
public class SpatialPublishPhotoActivity extends BaseMvpActivity<SpatialPublishPhotoView, SpatialPublishPhotoPresenter>
    implements SpatialPublishPhotoView, View.OnClickListener, AdapterView.OnItemClickListener{

    private EmojiEditText mEditTv;
    private TextView mSelectAlbumTv;
    private GridViewForScrollView mGridView;

    /**已选好的相册*/
    private String mSelectedAlbumId;
    /**已选好的相册*/
    private String mSelectedAlbumName;
    /**
     * Set only from the saved selection in initParams. Later picks in onActivityResult update only
     * the id and name fields, and those two are what the upload check and the label use.
     */
    private SpatialAlbumBean mSelectedAlbumBean;

    /**
     * Local paths of the chosen images in selection order. The adapter is built on this list, so
     * it is changed in place and redrawn with notifyDataSetChanged.
     */
    private List<String> mSelectPhotoList = new ArrayList<>();
    private SpatialPublishPhotoAdapter mAdapter;

    /**对应本地相册的requestCode*/
    private static final int REQUEST_CODE_IMAGE = 101;
    /**预览已选照片的requestCode*/
    private static final int REQUEST_PREVIEW_PHOTOS = 102;
    /**选择相册*/
    private static final int REQUEST_SELECT_ALBUM = 103;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SpatialPublishPhotoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_publish_photo_activity);
        // initParams runs before initUI, but the label is only set afterwards by refreshSelectTv,
        // once mSelectAlbumTv has been found.
        initParams();
        initUI();
        refreshSelectTv();
    }

    private void initParams() {
        // Returns null when no album has been saved before; the id and name then stay null and the
        // label shows the placeholder.
        mSelectedAlbumBean = presenter.readSelectAlbumData();
        if (mSelectedAlbumBean != null) {
            mSelectedAlbumId = mSelectedAlbumBean.id;
            mSelectedAlbumName = mSelectedAlbumBean.name;
        }
    }

    private void initUI() {
        TextView titleTv = (TextView)findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)findViewById(R.id.leftBtn);
        TextView commitTv = (TextView)findViewById(R.id.rightBtn6);
        mEditTv = (EmojiEditText) findViewById(R.id.editTv);
        LinearLayout selectAlbumBtn = (LinearLayout)findViewById(R.id.layout_select_album);
        mSelectAlbumTv = (TextView)findViewById(R.id.tv_select_album);
        mGridView = (GridViewForScrollView)findViewById(R.id.gv_show_photos);

        titleTv.setText("传照片");
        commitTv.setText("上传");
        backBtn.setVisibility(View.VISIBLE);
        commitTv.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        selectAlbumBtn.setOnClickListener(this);

        mAdapter = new SpatialPublishPhotoAdapter(this, mSelectPhotoList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public SpatialPublishPhotoPresenter createPresenter() {
        return new SpatialPublishPhotoPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_album:
                SpatialSelectAlbumActivity.launchForResult(this, REQUEST_SELECT_ALBUM);
                break;
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn6:
                // Checks run in a fixed order and stop at the first failure: an album, then at
                // least one photo, then a description of at most 200 characters. A 200-character
                // description passes, 201 is rejected, and an empty description is allowed.
                if (TextUtils.isEmpty(mSelectedAlbumId)) {
                    Toast.makeText(SpatialPublishPhotoActivity.this, "请选择一个上传的相册", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mSelectPhotoList.isEmpty()) {
                    Toast.makeText(SpatialPublishPhotoActivity.this, "请选择上传的图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content = mEditTv.getText().toString();
                if (!TextUtils.isEmpty(content) && content.length() > 200) {
                    Toast.makeText(SpatialPublishPhotoActivity.this, "描述内容不能超过200字符", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The upload starts only after all three checks pass; the loading dialog and the
                // outcome come back through the view callbacks below.
                presenter.uploadPhotoList(mSelectPhotoList, mSelectedAlbumId, content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's photo count marks the add tile that follows the photos. With two photos
        // chosen, positions 0 and 1 open the preview and position 2 opens the picker.
        if (position == mAdapter.getPhotosSize()) {
            // maxCount is MAX_PHOTOS_COUNT minus the photos already chosen, so with two chosen the
            // picker allows the cap less two.
            SImagePicker.from(this)
                    .maxCount(SpatialPublishPhotoAdapter.MAX_PHOTOS_COUNT - mSelectPhotoList.size())
                    .rowCount(3)
                    .showCamera(false)
                    .pickMode(SImagePicker.MODE_IMAGE)
                    .forResult(REQUEST_CODE_IMAGE);
        }else {
            // The preview gets the whole path list and the tapped index, so it opens at the photo
            // that was tapped.
            ImagePackage imagePackage = new ImagePackage();
            imagePackage.setUrls(mSelectPhotoList);
            Intent intent=new Intent(this, ArchivesPreviewImageActivity. class );
            intent.putExtra("imagePackage", imagePackage);
            intent.putExtra("index", position);
            startActivityForResult(intent, REQUEST_PREVIEW_PHOTOS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker or album screen leaves the
        // current selection unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                // Picked paths are appended, so repeated picks add to the selection instead of
                // replacing it; a null list is ignored.
                List<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                boolean isOriginal = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL",false);
                Log.e("peng", "original = " + isOriginal);
                if (pathList != null) {
                    for(int i = 0;i<pathList.size();i++) {
                        Log.e("peng", "pathList.get("+i+") = "+pathList.get(i));
                    }
                    mSelectPhotoList.addAll(pathList);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_PREVIEW_PHOTOS) {
                // 预览返回的结果不做处理

            } else if (requestCode == REQUEST_SELECT_ALBUM){
                // The chosen album arrives as a serialized bean under SELECT_ALBUM. Its id and
                // name replace the current ones, the label is updated, and the choice is saved for
                // the next launch.
                SpatialAlbumBean bean = (SpatialAlbumBean) data.getSerializableExtra(SpatialSelectAlbumActivity.SELECT_ALBUM);
                mSelectedAlbumId = bean.id;
                mSelectedAlbumName = bean.name;
                setSelectAlbumTv(mSelectedAlbumName);
                presenter.saveSelectAlbumData(bean);
            }
        }
    }

    private void refreshSelectTv() {
        // A null or empty name shows the placeholder text instead of a blank label.
        if (TextUtils.isEmpty(mSelectedAlbumName)) {
            setSelectAlbumTv("选择相册");
        }else {
            setSelectAlbumTv(mSelectedAlbumName);
        }
    }

    private void setSelectAlbumTv(String albumName) {
        // The null check covers a call made before initUI has found the label.
        if (mSelectAlbumTv != null) {
            mSelectAlbumTv.setText(albumName);
        }
    }


    @Override
    public void onSavePhotoToAblumComplete() {
        // Success closes the screen. The error callbacks below only show a toast and keep the
        // selection, so the user can press upload again.
        finish();
    }

    @Override
    public void onUploadPhotoError() {
        Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSavePhotoError() {
        Toast.makeText(this, "保存图片至相册失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowLoading() {
        showDialog("正在上传");
    }

    @Override
    public void onHideLoading() {
        dismissdialog();
    }
}
