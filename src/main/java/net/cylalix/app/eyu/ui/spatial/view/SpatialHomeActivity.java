/*
 * Shows a pull-to-refresh, auto-loading list of SpatialBean items with a user header, a publish
 * panel and a bottom comment bar. The presenter fills mSpatialList through the view callbacks, and
 * the adapter shows that same list instance, so each change is followed by notifyDataSetChanged.
 * The adapter drives commenting through onShowKeyboard, onRefreshEditContent and onScrollListView.
 * The keyboard listener reports visibility and height back to the adapter so it can resize items.
 * onCreate needs its order: views first, then the adapter, then the list (which attaches the
 * header and adapter), then the keyboard listener, and only then the first refresh.
 */
package net.cylalix.app.eyu.ui.spatial.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseMvpActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialHomeView;
import net.cylalix.app.eyu.ui.spatial.presenter.SpatialHomePresenter;
import net.cylalix.app.eyu.ui.spatial.view.adapter.SpatialHomeAdapter;
import net.cylalix.app.eyu.ui.spatial.view.widget.SpatialHomePublishPanel;
import net.cylalix.app.eyu.utils.AndroidBug5497Workaround;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.KeyboardHelper;
import net.cylalix.app.eyu.utils.RelectUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class SpatialHomeActivity extends BaseMvpActivity<SpatialHomeView, SpatialHomePresenter>
    implements SpatialHomeView, View.OnClickListener, SpatialHomeAdapter.SpatialHomeAdapterListener,
               KeyboardHelper.IKeyBoardVisibleListener {
  private static final int REQUEST_CODE_IMAGE = 101;

  private RelativeLayout              mTitleBar;
  /**
   * Pull-to-refresh wrapper around the real list; initListView takes the inner list from it as
   * mListView.
   */
  private ArchivesPullToRefreshAutoLoadListView           mScrollView;
  private ArchivesAutoListView mListView;
  private SpatialHomeAdapter mAdapter;


  private RelativeLayout mCommentLayout;
  private RelativeLayout mBottomCommentLayout;
  private Button mBottomCommentSendBtn;
  private EditText mBottomCommentEdit;
  /**
   * The adapter is built on this same instance, so clearing or appending here changes what the
   * list shows once the adapter is notified.
   */
  private List<SpatialBean> mSpatialList = new ArrayList<>();

  /**
   * Zero until the window first gains focus; getStatusBarHeight then reads it from the title bar's
   * top offset on screen.
   */
  private int mStatusBarHeight;

  /** 空间header 下面一点占位的视图. */
  private RelativeLayout mHeaderLayout1;
  private TextView        mHeaderTv1;

  /** 空间header布局. */
  private RelativeLayout mHeaderLayout2;

  /** 要显示的用户头像. */
  private RoundedImageView mHeaderIv2;

  /** 要显示的用户名称. */
  private TextView mHeaderTv2;

  /**
   * Assigned only inside showKeyboard's delayed task, so hideKeyboard does nothing until the
   * keyboard has been shown once through that path.
   */
  private InputMethodManager mInputMethodManager;
  /**
   * Delays handing a sent comment to the adapter until after the keyboard starts closing.
   */
  private Handler mHandler = new Handler();

  private KeyboardHelper mKeyboardHelper;

  public static void launch(Context context) {
    Intent intent = new Intent(context, SpatialHomeActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.spatial_home_activity);

    AndroidBug5497Workaround.assistActivity(this);
    // Must run after setContentView, because it and the steps below look up views in that layout.
    initUI();
    // The adapter has to exist before initListView, which sets it on the list.
    initAdatper();
    initListView();
    initKeyboardHelper();

    // First load; results come back through clearLoadData, onLoadDataComplete and onHideLoading.
    presenter.refreshData();
  }

  @Override protected void onDestroy() {
    // Detaches the keyboard listener before teardown, so visibility callbacks stop reaching this
    // activity.
    removeKeyboardHelper();
    super.onDestroy();
  }

  private void initUI() {
    ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
    ImageView publishBtn = (ImageView) findViewById(R.id.iv_publish);
    ImageView messageBtn = (ImageView) findViewById(R.id.iv_message);

    mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
    mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
    mCommentLayout = (RelativeLayout) findViewById(R.id.layout_comment);
    mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
    mBottomCommentSendBtn = (Button) findViewById(R.id.btn_bottom_comment_send);
    mBottomCommentEdit = (EditText) findViewById(R.id.edit_bottom_comment);

    // The tap-to-dismiss overlay stays hidden until the keyboard shows. Send stays disabled until
    // the text watcher sees non-blank input.
    mCommentLayout.setVisibility(View.GONE);
    mBottomCommentSendBtn.setEnabled(false);
    mBottomCommentEdit.addTextChangedListener(mTextWatcher);

    backBtn.setOnClickListener(this);
    publishBtn.setOnClickListener(this);
    messageBtn.setOnClickListener(this);
    mCommentLayout.setOnClickListener(this);
    mBottomCommentSendBtn.setOnClickListener(this);

    initHeaderView();
  }

  private void initHeaderView() {
    mHeaderLayout1 = (RelativeLayout) findViewById(R.id.layout_header_1);
    mHeaderTv1 = (TextView) findViewById(R.id.tv_header_1);
    // Inflated without a parent so it can be added as a list header in initListView, while header
    // 1 stays in the activity layout.
    mHeaderLayout2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.spatial_home_header_layout_2, null);
    mHeaderTv2 = (TextView) mHeaderLayout2.findViewById(R.id.tv_header_2);
    mHeaderIv2 = (RoundedImageView) mHeaderLayout2.findViewById(R.id.iv_header_user_logo_2);
  }

  private void initAdatper() {
    mAdapter = new SpatialHomeAdapter(this, mSpatialList);
    mAdapter.setListener(this);
  }


  private void initListView() {
    // The (true, false) flags give the loading layout for the pull-from-top end only, so these
    // labels apply to the refresh indicator and not to the other end.
    ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
    mILoadingLayout.setPullLabel("滑动加载");
    mILoadingLayout.setRefreshingLabel("正在载入...");
    mILoadingLayout.setReleaseLabel("放开刷新...");

    mListView = mScrollView.getRefreshableView();
    // Fires when the list reaches its end; the size argument is ignored and the presenter decides
    // what page comes next.
    mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
      @Override public void onLoadMore(int size) {
        presenter.loadMoreData();
      }
    });

    mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
        presenter.refreshData();
      }
    });
    // Added before setAdapter, since older list views accept header views only before an adapter
    // is set.
    mListView.addHeaderView(mHeaderLayout2);
    mListView.setAdapter(mAdapter);
  }

  private void initKeyboardHelper() {
    mKeyboardHelper = new KeyboardHelper();
    mKeyboardHelper.addOnSoftKeyBoardVisibleListener(this, this);
  }

  private void removeKeyboardHelper() {
    if (mKeyboardHelper != null) {
      mKeyboardHelper.removeOnSoftKeyBoardVisibleListener();
    }
  }

  private void showKeyboard() {
    // The 100 ms delay lets the edit field become focusable first; SHOW_FORCED keeps the soft
    // input up even though no touch asked for it.
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        mBottomCommentEdit.requestFocus();

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
      }
    }, 100);
  }

  private void hideKeyboard() {
    if (mInputMethodManager != null) {
      mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  private TextWatcher mTextWatcher = new TextWatcher() {

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        refreshSendBtnState();
    }
  };

  private void refreshSendBtnState() {
    // Trimmed, so text of only spaces, e.g. "   ", becomes "" and leaves Send disabled.
    String text = mBottomCommentEdit.getText().toString().trim();
    if (TextUtils.isEmpty(text)) {
      mBottomCommentSendBtn.setEnabled(false);
    } else {
      mBottomCommentSendBtn.setEnabled(true);
    }
  }


  private SpatialHomePublishPanel mPublishPanel;

  /**
   * The panel is built once, on first use, and reused; it is shown anchored to the tapped publish
   * button.
   */
  private void showPublishPanelLayout(View window) {
    if (mPublishPanel == null) {
      mPublishPanel = new SpatialHomePublishPanel(SpatialHomeActivity.this);
      mPublishPanel.setOnPublishPanelListener(mPublishPanelCallback);
    }

    mPublishPanel.showMoreWindow(window);
  }

  /**
   * Each option closes the panel. Photo and post open their own screens first; text only closes
   * it.
   */
  SpatialHomePublishPanel.OnPublishPanelCallback mPublishPanelCallback = new SpatialHomePublishPanel.OnPublishPanelCallback() {
    @Override
    public void onPublishText() {
      mPublishPanel.closeWindow();
    }

    @Override
    public void onPublishPhoto() {
      Intent intent = new Intent(SpatialHomeActivity.this, SpatialPublishPhotoActivity.class);
      startActivity(intent);
      mPublishPanel.closeWindow();
    }

    @Override
    public void onPublishPost() {
      SpatialPublishPostActivity.launch(SpatialHomeActivity.this);
      mPublishPanel.closeWindow();
    }
  };

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.iv_publish:
        showPublishPanelLayout(v);
        break;
      case R.id.layout_comment:
        hideKeyboard();
        break;
      case R.id.btn_bottom_comment_send:
        // Send is enabled only for non-blank text, so this empty check catches only a truly empty
        // string; the text is passed on untrimmed.
        final String desc = mBottomCommentEdit.getText().toString();
        if (TextUtils.isEmpty(desc)) {
          Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
          return;
        }
        hideKeyboard();

        // Hides the keyboard first, then passes the text to the adapter 200 ms later so the close
        // has started before the adapter acts.
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            mAdapter.clickSendBtn(desc);
          }
        }, 200);
        break;
      default:
        break;
    }
  }

  @NonNull @Override public SpatialHomePresenter createPresenter() {
    return new SpatialHomePresenter();
  }

  /**
   * Returns the live list, not a copy, so the presenter can inspect or change the adapter's data
   * directly.
   */
  @Override public List<SpatialBean> getLoadData() {
    return mSpatialList;
  }

  @Override public void clearLoadData() {
    mSpatialList.clear();
  }

  @Override public void onLoadDataStart() {

  }

  /**
   * Appends to what is already there, so a refresh shows only new items if clearLoadData ran
   * before it.
   */
  @Override public void onLoadDataComplete(List<SpatialBean> spatialList) {
    mSpatialList.addAll(spatialList);
    mAdapter.notifyDataSetChanged();
  }

  @Override public void onLoadHasMoreData(boolean hasMore) {
    mAdapter.setHasMoreData(hasMore);
  }

  /**
   * Stops only the pull-to-refresh indicator; the load-more footer is hidden by onHideLoading.
   */
  @Override public void onLoadDataError() {
    mScrollView.onRefreshComplete();
    Toast.makeText(this, "加载数据失败", Toast.LENGTH_SHORT).show();
  }

  @Override public void onShowLoading() {

  }

  /**
   * Stops both the load-more footer and the pull-to-refresh spinner, whichever one was running.
   */
  @Override public void onHideLoading() {
    mListView.hideLoadingView();
    mScrollView.onRefreshComplete();
  }

  @Override public void onShowKeyboard() {
    showKeyboard();
  }

  @Override public void onRefreshEditContent(String content, String hint) {
    if (mBottomCommentEdit != null) {
      mBottomCommentEdit.setText(content);
      mBottomCommentEdit.setHint(hint);
    }
  }

  @Override public void onScrollListView(int offset) {
    // scrollListBy is only available from KitKat; older versions call AbsListView's hidden method
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mListView.scrollListBy(offset);
    } else {
      // Both arguments are negated: trackMotionScroll takes finger motion, which is opposite in
      // sign to scroll distance, so scrolling by +offset is a motion of -offset.
      RelectUtil.invokeMethod(mListView, "trackMotionScroll", new Object[] { -offset, -offset },
          new Class<?>[] { int.class, int.class });
    }
  }

  /**
   * mCommentLayout covers the list while the keyboard is up, and tapping it hides the keyboard.
   * The adapter resizes items from the keyboard height, the status bar height and the 40 dp comment
   * bar.
   */
  @Override public void onSoftKeyBoardVisible(boolean visible, int keyboardHeight, int screenHeight) {
    Log.e("debug", "onSoftKeyBoardVisible----> visible = " + visible);
    // Items are resized only when the keyboard shows, but the adapter is told about both states
    // along with the current draft text.
    if (mAdapter != null) {
      if (visible) {
        mCommentLayout.setVisibility(View.VISIBLE);
        // Comment bar height in pixels, e.g. 40 dp at density 3.0 gives 120 px.
        int bottomCommentLayoutHeight = DisplayUtil.dip2px(this, 40);
        mAdapter.resizeItemHeight(keyboardHeight, mStatusBarHeight, bottomCommentLayoutHeight,
            screenHeight);
      } else {
        mCommentLayout.setVisibility(View.GONE);
      }
      mAdapter.onKeyBoardVisible(visible, mBottomCommentEdit.getText().toString());
    }
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      mStatusBarHeight = getStatusBarHeight();
    }
  }

  private int getStatusBarHeight() {
    // Zero means not measured yet. Once non-zero the value is cached, so later focus changes keep
    // the first reading, e.g. a title bar top at 72 px gives 72.
    if (mStatusBarHeight == 0) {
      int[] loc = new int[2];
      mTitleBar.getLocationOnScreen(loc);
      mStatusBarHeight = loc[1];
    }
    return mStatusBarHeight;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    // Any OK result is handled this way whatever the request code: only the selected paths and the
    // original-image flag are logged.
    if (resultCode == Activity.RESULT_OK) {
      ArrayList<String> pathList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
      boolean isOriginalImage = data.getBooleanExtra("EXTRA_RESULT_ORIGINAL", false);
      Log.e("debug", "original = " + isOriginalImage);
      if (pathList != null) {
        for (int i = 0; i < pathList.size(); i++) {
          Log.e("debug", "pathList.get(" + i + ") = " + pathList.get(i));
        }
      }
    }
  }
}
