/*
 * Collects a new album's name, description and visibility, sends them to the server and returns
 * the new album's id to the caller. The visibility is chosen on a separate screen started for a
 * result. Its reply updates mRangeType and the label, and the next submit uses that value. Submit
 * needs a non-blank name. The server reply must have code "000000" and an id in its result;
 * otherwise the screen stays open with a toast.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;

import org.json.JSONObject;

/**
 * 新建相册：名称、描述和可见范围，成功后返回新相册的id("create_album_id")
 */
public class SpatialCreateAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the range picker, matched in onActivityResult to tell its reply apart from
     * others.
     */
    private static final int REQUEST_SELECT_RANGE = 201;

    private EditText mTitleEdit;
    private EditText mContentEdit;
    private TextView mRangeTv;
    /** 1 所有人可见, 2 好友可见, 3 仅主人可见 */
    private int mRangeType = SpatialSelectRangeActivity.TYPE_ALL;

    /**
     * The caller gets RESULT_OK with "create_album_id" only on success. Leaving through the back
     * button finishes without setting a result.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SpatialCreateAlbumActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_create_album_activity);
        TextView titleTv = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        TextView commitTv = (TextView) findViewById(R.id.rightBtn6);
        LinearLayout rangeLayout = (LinearLayout) findViewById(R.id.layout_range);
        mTitleEdit = (EditText) findViewById(R.id.edit_title);
        mContentEdit = (EditText) findViewById(R.id.edit_content);
        mRangeTv = (TextView) findViewById(R.id.tv_range);

        titleTv.setText("新建相册");
        commitTv.setText("完成");
        backBtn.setVisibility(View.VISIBLE);
        commitTv.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        rangeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.layout_range:
                SpatialSelectRangeActivity.launchForResult(this, REQUEST_SELECT_RANGE);
                break;
            case R.id.rightBtn6:
                // Only the name is trimmed and checked, and a blank name stops here with a toast.
                // The description is sent as typed and may be empty.
                String title = mTitleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, "请输入相册名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                createAlbum(title, mContentEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    private void createAlbum(String title, String content) {
        // The logged-in user is read from the app's stored objects, and the request is sent under
        // its person id.
        JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("正在创建");
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                Toast.makeText(SpatialCreateAlbumActivity.this, "创建相册失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                SpatialRequestBean bean = SpatialRequestBean.paserBean(result);
                String albumId = null;
                // The result field holds a JSON object as text. If it does not parse, albumId
                // stays null and the failure toast below shows.
                try {
                    albumId = new JSONObject(bean.result).optString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, code "000000" with result {"id":"12"} finishes with id "12". Code
                // "000000" with no id, or any other code, keeps the screen open.
                if ("000000".equals(bean.code) && !TextUtils.isEmpty(albumId)) {
                    setResult(RESULT_OK, new Intent().putExtra("create_album_id", albumId));
                    finish();
                } else {
                    Toast.makeText(SpatialCreateAlbumActivity.this, "创建相册失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        api.createAlbum(user.getPersonid(), title, content, mRangeType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_RANGE && resultCode == RESULT_OK) {
            // If the picker sends no type, it falls back to visible to all. The label shows the
            // description text the picker sends back.
            mRangeType = data.getIntExtra(SpatialSelectRangeActivity.SELECT_RANGE_TYPE, SpatialSelectRangeActivity.TYPE_ALL);
            mRangeTv.setText(data.getStringExtra(SpatialSelectRangeActivity.SELECT_RANGE_DESC));
        }
    }
}
