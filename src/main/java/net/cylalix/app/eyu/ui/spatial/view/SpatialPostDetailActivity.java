/*
 * Shows one post. The post id from the launching Intent is sent to the presenter, which answers
 * with onLoadDataComplete to fill a header view holding the title, author, date, content and the
 * browse, like and comment counts. The header is inflated by hand, kept hidden until that data
 * arrives, and added above a comment list backed by mSpatialCommentList. onCreate has to build the
 * adapter and the header before the list, because initListView attaches both. onShowLoading and
 * onHideLoading wrap the request in a dialog, and tapping the content opens the full text in
 * another screen.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialCommentBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostDetailBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPostDetailView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialPostDetailPresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialDetailAdapter;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialPraiseLayout;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class SpatialPostDetailActivity extends BaseMvpActivity<SpatialPostDetailView, SpatialPostDetailPresenter>
    implements SpatialPostDetailView, View.OnClickListener {

    private String mPostId;
    /**
     * Null until onLoadDataComplete; the code that reads it runs only after the header has been
     * filled.
     */
    private SpatialPostDetailBean mDetailBean;

    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;

    private View mHeaderLayout;
    private TextView mTitleTv;
    private TextView mUserNameTv;
    private TextView mPublishDateTv;
    private TextView mContentTv;
    private TextView mBrowseNumTv;
    private TextView mPraiseTv;
    private TextView mCommentNumTv;
    private SpatialPraiseLayout mPraiseUserLayout;

    /**
     * The list the comment adapter is built on; it sits below the post header in the same
     * ListView.
     */
    private List<SpatialCommentBean> mSpatialCommentList = new ArrayList<>();
    private SpatialDetailAdapter mAdapter;


    public static void launch(Context context, String postId) {
        Intent intent = new Intent(context, SpatialPostDetailActivity.class);
        intent.putExtra("PostId", postId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spatial_post_detail_activity);
        initData();
        initUI();
        initAdatper();
        initHeaderView();
        initListView();
        // The detail request goes last, after every view exists, so the callbacks have something
        // to fill.
        presenter.getDetailData(mPostId);
    }

    private void initData() {
        Intent intent = getIntent();
        // Guards a missing Intent; mPostId then stays null and is passed to the presenter as it
        // is.
        if (intent != null) {
            mPostId = intent.getStringExtra("PostId");
        }
    }

    /**
     * 标题栏
     * */
    private void initUI() {
        TextView titleTv = (TextView)findViewById(R.id.title);
        ImageButton backBtn = (ImageButton)findViewById(R.id.leftBtn);

        titleTv.setText("文章详情");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
    }

    private void initAdatper() {
        mAdapter = new SpatialDetailAdapter(this, mSpatialCommentList);
    }

    /**
     * 帖子内容
     * */
    private LinearLayout mCommentNumLayout;
    private ImageView mCommentNumIv;
    private LinearLayout mShareLayout;
    private ImageView mShareIv;
    private LinearLayout mPraiseLayout;
    private ImageView mPraiseIv;

    private void initHeaderView() {
        // Inflated with no parent, so the ListView sets its layout params when it adds the view as
        // a header. Every header field below is looked up inside this view, not in the activity
        // layout.
        mHeaderLayout = LayoutInflater.from(this).inflate(R.layout.spatial_post_detail_header_layout, null);
        mTitleTv = (TextView) mHeaderLayout.findViewById(R.id.tv_title);
        mUserNameTv = (TextView) mHeaderLayout.findViewById(R.id.tv_user_name);
        mPublishDateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_publish_date);
        mContentTv = (TextView) mHeaderLayout.findViewById(R.id.tv_content);
        TextView dateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_date);
        mBrowseNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_browse_num);
        mPraiseLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_praise);
        mPraiseIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_praise);
        mPraiseTv = (TextView) mHeaderLayout.findViewById(R.id.tv_praise);
        mCommentNumLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_comment_num);
        mCommentNumIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_comment_num);
        mCommentNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_comment_num);
        mShareLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_share);
        mShareIv = (ImageView) mHeaderLayout.findViewById(R.id.iv_share);
        mPraiseUserLayout = (SpatialPraiseLayout) mHeaderLayout.findViewById(R.id.layout_praise_user);
        // Hidden until data arrives, so empty labels are never shown and the content text cannot
        // be tapped before mDetailBean is set.
        mHeaderLayout.setVisibility(View.GONE);

        // This screen shows the browse count in place of the header's date field.
        dateTv.setVisibility(View.GONE);
        mBrowseNumTv.setVisibility(View.VISIBLE);

        mPraiseLayout.setOnClickListener(this);
        mCommentNumLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mContentTv.setOnClickListener(this);
    }

    private void initListView() {
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // The proxy with (true, false) targets only the loading layout at the start of the list,
        // which matches the PULL_FROM_START mode set below.
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // mListView is the inner list that holds the header and the comment rows; the
        // pull-to-refresh wrapper only adds the pull area around it.
        mListView = mScrollView.getRefreshableView();
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int itemCount) {

            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {

            }
        });

        // The header is added before setAdapter because older ListView versions accept header
        // views only before an adapter is set.
        mListView.addHeaderView(mHeaderLayout);
        mListView.setAdapter(mAdapter);
    }

    private void refreshHeaderView() {
        mTitleTv.setText(mDetailBean.title);
        mUserNameTv.setText(mDetailBean.username);
        // updatetime is in seconds and the formatter takes milliseconds. Multiplying by 1000L does
        // the product in long, so 1500000000 becomes 1500000000000.
        mPublishDateTv.setText(WorkDateUtil.formatDate(mDetailBean.updatetime*1000L,WorkDateUtil.format5));
        mContentTv.setText(mDetailBean.content);
        // A view_count of 12 gives "浏览12次".
        mBrowseNumTv.setText(String.format("浏览%s次", mDetailBean.view_count));
        // Concatenating with an empty string turns the count into text, so the CharSequence form
        // of setText is used.
        mPraiseTv.setText(""+mDetailBean.like_count);
        mCommentNumTv.setText(""+mDetailBean.comment_count);
        mPraiseUserLayout.setVisibility(View.GONE);
        // The header is revealed last, so it appears only once every field has its value.
        mHeaderLayout.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public SpatialPostDetailPresenter createPresenter() {
        return new SpatialPostDetailPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.tv_content:
                // Reached only after data has loaded, because the content view sits in the header,
                // which stays hidden until then.
                SpatialPostContentActivity.launch(this, mDetailBean.content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadDataComplete(SpatialPostDetailBean data) {
        // Stores the bean before refreshHeaderView, which reads every field from it.
        mDetailBean = data;
        refreshHeaderView();
    }

    @Override
    public void onLoadDataError() {
        Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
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
