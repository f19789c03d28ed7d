/*
 * Shows a picker for who can see a post, offering three choices (everyone, friends, owner only),
 * and returns the choice to the caller. A caller opens it with launchForResult. Tapping one of the
 * three rows calls setTypeSelected, which shows one check mark and records the index in
 * mCurrIndex. Pressing OK puts the RANGE_TYPE and RANGE_DESC entries at that index into the result
 * intent with RESULT_OK. Pressing back finishes without setting a result, so the caller gets the
 * platform's default cancelled result.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class SpatialSelectRangeActivity extends BaseActivity implements View.OnClickListener {

    public static final String SELECT_RANGE_TYPE = "select_range_type";
    public static final String SELECT_RANGE_DESC = "select_range_desc";
    public static final int TYPE_ALL = 1;
    public static final int TYPE_FREIND = 2;
    public static final int TYPE_SELF = 3;
    /**
     * RANGE_TYPE and RANGE_DESC are parallel arrays indexed by the INDEX_ constants, so each
     * position pairs a type code with its display text; for example index 1 gives TYPE_FREIND (2)
     * and the friends-visible text.
     */
    private static final int[] RANGE_TYPE = { TYPE_ALL, TYPE_FREIND, TYPE_SELF };
    private static final String[] RANGE_DESC = { "所有人可见", "好友可见", "仅主人可见" };
    private static final int INDEX_ALL = 0;
    private static final int INDEX_FRIEND = 1;
    private static final int INDEX_SELF = 2;
    private ImageView mAllIv;
    private ImageView mFriendIv;
    private ImageView mSelfIv;
    private int mCurrIndex = INDEX_ALL; // 默认为“所有人可见”

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SpatialSelectRangeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_select_range_activity);

        initUI();
    }

    private void initUI() {
        Button backBtn = (Button) findViewById(R.id.leftBtn);
        Button okBtn = (Button) findViewById(R.id.okBtn);
        mAllIv = (ImageView) findViewById(R.id.iv_all);
        mFriendIv = (ImageView) findViewById(R.id.iv_friend);
        mSelfIv = (ImageView) findViewById(R.id.iv_myself);

        backBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        findViewById(R.id.lay_all).setOnClickListener(this);
        findViewById(R.id.lay_friend).setOnClickListener(this);
        findViewById(R.id.lay_myself).setOnClickListener(this);
    }

    /**
     * Does nothing when index already equals mCurrIndex, so tapping the already chosen row leaves
     * the check marks untouched. Otherwise exactly one mark becomes visible; the other two become
     * INVISIBLE rather than GONE, so they keep their space in the rows.
     */
    private void setTypeSelected(int index) {
        if (mCurrIndex != index) {
            mCurrIndex = index;
            if (index == INDEX_ALL) {
                mAllIv.setVisibility(View.VISIBLE);
                mFriendIv.setVisibility(View.INVISIBLE);
                mSelfIv.setVisibility(View.INVISIBLE);
            } else if (index == INDEX_FRIEND) {
                mAllIv.setVisibility(View.INVISIBLE);
                mFriendIv.setVisibility(View.VISIBLE);
                mSelfIv.setVisibility(View.INVISIBLE);
            } else if (index == INDEX_SELF) {
                mAllIv.setVisibility(View.INVISIBLE);
                mFriendIv.setVisibility(View.INVISIBLE);
                mSelfIv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void finishAndSetResult() {
        Intent intent = new Intent();
        // mCurrIndex is only ever set from the INDEX_ constants, so it stays in 0 to 2 and both
        // array lookups are in range.
        intent.putExtra(SELECT_RANGE_TYPE, RANGE_TYPE[mCurrIndex]);
        intent.putExtra(SELECT_RANGE_DESC, RANGE_DESC[mCurrIndex]);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lay_all:
            setTypeSelected(INDEX_ALL);
            break;
        case R.id.lay_friend:
            setTypeSelected(INDEX_FRIEND);
            break;
        case R.id.lay_myself:
            setTypeSelected(INDEX_SELF);
            break;
        // Back closes without calling setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        case R.id.leftBtn:
            finish();
            break;
        case R.id.okBtn:
            finishAndSetResult();
            break;
        default:
            break;
        }
    }

}
