/*
 * Shows a category picker that receives the caller's current category id. It loads the categories
 * and preselects the one whose id matches. Taps move the adapter's selected index, except on rows
 * whose parentid is "0". Leaving by the back key or the back button returns the bean at that index
 * under SELECT_CATEGORY. The adapter owns the selection, and this screen reads it only when it
 * finishes.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialSelectCategoryView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialSelectCategoryPresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialSelectCategoryAdapter;

/**
 * 选择分类
 */
public class SpatialSelectCategoryActivity
        extends BaseMvpActivity<SpatialSelectCategoryView,SpatialSelectCategoryPresenter>
        implements SpatialSelectCategoryView,View.OnClickListener{

    public static final String SELECT_CATEGORY = "select_category";

    /**
     * The caller's current choice; it may be null or empty, and then nothing is preselected here.
     */
    private String mCategoryId;
    private ListView mListView;
    private SpatialSelectCategoryAdapter mAdapter;
    private List<SpatialPostCategoryBean> mList = new ArrayList<>();

    public static void launchForResult(Activity cxt,String categoryId ,int requestCode){
        Intent intent = new Intent(cxt,SpatialSelectCategoryActivity.class);
        // The key "CategoryId" must match the one initData reads.
        intent.putExtra("CategoryId",categoryId);
        cxt.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_select_category_activity);
        // mCategoryId is read before loadData so that onLoadDataComplete can match it. The adapter
        // is built before initUI, which attaches it to the list.
        initData();
        initAdapter();
        initUI();
        presenter.loadData();
    }

    @NonNull
    @Override
    public SpatialSelectCategoryPresenter createPresenter() {
        return new SpatialSelectCategoryPresenter();
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null){
            mCategoryId =  intent.getStringExtra("CategoryId");
        }
    }

    private void initAdapter(){
        mAdapter = new SpatialSelectCategoryAdapter(this,mList);

    }

    private void initUI(){
        TextView titleTv = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)  findViewById(R.id.leftBtn);
        mListView = (ListView) findViewById(R.id.list_view);
        titleTv.setText("选择分类");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

    }



    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SpatialPostCategoryBean bean = mList.get(position);
            // Rows whose parentid is "0" cannot be chosen, so tapping one leaves the selection
            // unchanged.
            if (!bean.parentid.equals("0")){
                if (mAdapter != null){
                    mAdapter.setSelectedIndex(position);
                    mAdapter.notifyDataSetChanged();

                }
            }


        }
    };

    /**
     * An empty list sets no result, so the caller gets RESULT_CANCELED and keeps its earlier
     * choice. Otherwise the bean at the adapter's current index is returned, even if the user
     * tapped nothing.
     */
    private void finishAndSetResult(){
        if (!mList.isEmpty()){
            Intent intent = new Intent();
            intent.putExtra(SELECT_CATEGORY,mList.get(mAdapter.getSelectedIndex()));
            setResult(Activity.RESULT_OK,intent);
        }
        finish();
    }

    /**
     * The back key returns the selection rather than cancelling, which is the same as the back
     * button.
     */
    @Override
    public void onBackPressed() {
        finishAndSetResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftBtn:
                finishAndSetResult();
                break;
        }

    }


    /**
     * Replaces the whole list, then selects the first row whose id equals mCategoryId. If no row
     * matches, the adapter's index is left as it was.
     */
    @Override
    public void onLoadDataComplete(List<SpatialPostCategoryBean> list) {
        mList.clear();
        mList.addAll(list);
        if (!TextUtils.isEmpty(mCategoryId)){
            for (int i = 0;i<mList.size(); i++){
                if (mCategoryId.equals(mList.get(i).id)){
                    mAdapter.setSelectedIndex(i);
                    break;
                }
            }
        }

        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadDataError() {
        Toast.makeText(this,"加载数据失败",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onShowLoading() {
        showDialog();
    }

    @Override
    public void onHideLoading() {
        dismissdialog();
    }
}
