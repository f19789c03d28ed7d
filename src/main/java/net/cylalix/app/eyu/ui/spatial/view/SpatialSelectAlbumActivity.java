/*
 * Shows an album picker built on a pull-to-refresh list. Pulling down calls presenter.refreshData,
 * and reaching the bottom calls loadMoreData. The clearLoadData and onLoadDataComplete callbacks
 * fill mAlbumList, which is the same list the adapter displays. Tapping a row returns that album
 * under SELECT_ALBUM and closes the screen. The create button opens another screen, and a
 * successful result reloads the list.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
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
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialSelectAlbumView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialSelectAlbumPresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialSelectAlbumAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * 选择相册
 */
public class SpatialSelectAlbumActivity
        extends BaseMvpActivity<SpatialSelectAlbumView,SpatialSelectAlbumPresenter>
        implements SpatialSelectAlbumView,View.OnClickListener{

    private static final int REQUEST_CREATE_ALBUM_CODE = 101;

    /**
     * Result extra key that callers read the chosen album from.
     */
    public static final String SELECT_ALBUM = "select_album";

    private ArchivesPullToRefreshAutoLoadListView mScrollView;

    private ArchivesAutoListView mListView;
    private SpatialSelectAlbumAdapter mAdapter;
    /**
     * This same instance is given to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<SpatialAlbumBean> mAlbumList = new ArrayList<>();

    public static void  launchForResult(Activity cxt,int requestCode){
        Intent intent = new Intent(cxt,SpatialSelectAlbumActivity.class);
        cxt.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_select_album_activity);
        initUI();
        // The adapter is created before initListView because that method attaches it to the list.
        initAdatper();
        initListView();
        // First page load; later reloads come from a pull or a created album.
        presenter.refreshData();

    }

    private void initUI(){
        TextView titleTv = (TextView) findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)  findViewById(R.id.leftBtn);
        TextView createAlbumTv = (TextView) findViewById(R.id.rightBtn6);
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        titleTv.setText("选择相册");
        createAlbumTv.setText("新建相册");
        backBtn.setVisibility(View.VISIBLE);
        createAlbumTv.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        createAlbumTv.setOnClickListener(this);
    }

    private void initAdatper(){
        mAdapter = new SpatialSelectAlbumAdapter(this, mAlbumList);
    }

    private void initListView() {
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mListView = mScrollView.getRefreshableView();
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                presenter.loadMoreData();
            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                presenter.refreshData();
            }
        });

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAdapter);

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("spatial","position = " + position);
            // The click position runs one ahead of mAlbumList, so position 1 selects
            // mAlbumList.get(0).
            SpatialAlbumBean albumBean = mAlbumList.get(position - 1);
            finishAndSetResult(albumBean);
        }
    };

    @NonNull
    @Override
    public SpatialSelectAlbumPresenter createPresenter() {
        return new SpatialSelectAlbumPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn6:
                SpatialCreateAlbumActivity.launchForResult(this,REQUEST_CREATE_ALBUM_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        // After a new album is created, the list is reloaded from the first page so the album
        // appears.
        if (requestCode == REQUEST_CREATE_ALBUM_CODE){
            data.getStringExtra("create_album_id");
            presenter.refreshData();
        }

    }

    /**
     * Returns the album as an extra with RESULT_OK and then closes, so the caller receives exactly
     * one album.
     */
    private void finishAndSetResult(SpatialAlbumBean albumBean){
        Intent intent = new Intent();
        intent.putExtra(SELECT_ALBUM,albumBean);
        setResult(Activity.RESULT_OK,intent);
        finish();

    }

    /**
     * Clears the list before a refresh so the pages that follow are appended to an empty list.
     */
    @Override
    public void clearLoadData() {
        mAlbumList.clear();
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLoadDataStart() {

    }

    /**
     * Each page is appended to the end, giving refresh-then-load-more the order page 1, page 2 and
     * so on.
     */
    @Override
    public void onLoadDataComplete(List<SpatialAlbumBean> list) {
        mAlbumList.addAll(list);
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadHasMoreData(boolean hasMore) {
        if (mAdapter != null){
            mAdapter.setHasMoreData(hasMore);
        }

    }

    /**
     * Ends the pull indicator but leaves the shown albums as they were.
     */
    @Override
    public void onLoadDataError() {
        mScrollView.onRefreshComplete();
        Toast.makeText(this,"加载数据失败",Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides both the bottom loading row and the pull-down refresh indicator.
     */
    @Override
    public void onHideLoading() {
        mListView.hideLoadingView();
        mScrollView.onRefreshComplete();
    }
}
