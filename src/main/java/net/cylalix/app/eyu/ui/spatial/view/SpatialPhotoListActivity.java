/*
 * Shows every photo of one album in a grid with sticky headers. The album id is read from the
 * launching Intent and handed to the presenter before the first refresh. The presenter then drives
 * the screen through the view callbacks: clearLoadData empties the list, onLoadDataStart and
 * onHideLoading show and hide the bottom loading bar, and onLoadDataComplete appends a page.
 * Scrolling to the bottom asks for the next page, and tapping a photo opens the image preview over
 * the whole list. mPhotoList is the one list shared by the adapter and returned by getData, so
 * each change to it is followed by notifyDataSetChanged.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPhotoBean;
import net.cylalix.app.eyu.ui.spatial.callback.AutoLoadListener;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPhotoListView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialPhotoListPresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialPhotoListAdapter;
import net.cylalix.app.eyu.widget.LoadingLayout;
import net.cylalix.app.eyu.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * 一个相册的所有照片列表
 * */
public class SpatialPhotoListActivity extends BaseMvpActivity<SpatialPhotoListView, SpatialPhotoListPresenter> implements SpatialPhotoListView, View.OnClickListener{

    private String mAlbumId;

    private StickyGridHeadersGridView mGridView;
    private SpatialPhotoListAdapter mAdapter;
    /**
     * Handed to the adapter and returned by getData; this class only changes it in place (clear,
     * addAll) and never reassigns it.
     */
    private List<SpatialPhotoBean> mPhotoList = new ArrayList<>();
    private LoadingLayout mLoadingLayout;

    public static void launch(Context context, String albumId) {
        Intent intent = new Intent(context, SpatialPhotoListActivity.class);
        // The extra key "AlbumId" must match the one read back in initData.
        intent.putExtra("AlbumId", albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_photo_list_activity);
        // initData runs first so the presenter has the album id before refreshData. initUI must
        // come before initGridView, which uses mGridView, and initAdatper must come before it so
        // the grid gets a non-null adapter.
        initData();
        initUI();
        initAdatper();
        initGridView();
        presenter.refreshData();
    }

    private void initData() {
        mAlbumId = getIntent().getStringExtra("AlbumId");
        presenter.setAlbumId(mAlbumId);
    }

    private void initUI() {
        TextView titleTv = (TextView)findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)findViewById(R.id.leftBtn);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid_view);
        mLoadingLayout = (LoadingLayout) findViewById(R.id.layout_load_more);

        titleTv.setText("相册");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    private void initAdatper() {
        mAdapter = new SpatialPhotoListAdapter(this, mPhotoList);
    }

    private void initGridView() {
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnScrollListener(mAutoLoadListener);
    }

    /**
     * Every bottom-reached event goes straight to presenter.loadMoreData; this activity keeps no
     * page counter of its own.
     */
    AutoLoadListener mAutoLoadListener = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
        @Override
        public void onScrollBottom(boolean isFirst) {
            presenter.loadMoreData();
        }
    });

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("peng", "position = " + position);
            // The url list is rebuilt on each tap in the same order as mPhotoList, so position is
            // passed unchanged as the start index. With three photos, tapping the second passes 1
            // and the preview opens at the second url.
            ArrayList<String> urlList = getPhotoUrlList();
            SpatialImagePreviewActivity.launch(SpatialPhotoListActivity.this, urlList, position);
        }
    };

    @NonNull
    @Override
    public SpatialPhotoListPresenter createPresenter() {
        return new SpatialPhotoListPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the image field of each bean in list order; an empty list gives an empty ArrayList.
     */
    private ArrayList<String> getPhotoUrlList() {
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i<mPhotoList.size(); i++) {
            urlList.add(mPhotoList.get(i).image);
        }
        return urlList;
    }

    private void showLoadMoreItem() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.startLoading();
    }

    private void hideLoadMoreItem() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadingLayout.completeLoading();
    }

    @Override
    public void clearLoadData() {
        // Empties the shared list and redraws the grid when the adapter exists; the null check
        // covers a call that arrives before initAdatper.
        mPhotoList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadDataStart() {
        showLoadMoreItem();
    }

    @Override
    public void onLoadDataComplete(List<SpatialPhotoBean> list) {
        // Appends rather than replaces, so pages pile up; starting again from empty needs
        // clearLoadData first.
        mPhotoList.addAll(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadHasMoreData(boolean hasMore) {

    }

    @Override
    public void onLoadDataError() {
        Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHideLoading() {
        hideLoadMoreItem();
    }

    @Override
    public List<SpatialPhotoBean> getData() {
        // Returns the live list rather than a copy, so the caller sees later appends and clears.
        return mPhotoList;
    }
}
