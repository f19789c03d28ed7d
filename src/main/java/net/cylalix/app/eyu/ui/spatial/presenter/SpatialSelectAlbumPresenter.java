/*
 * Loads the current user's albums page by page for a SpatialSelectAlbumView. refreshData restarts
 * from page 1, and loadMoreData requests the following page. Each request's listener uses the page
 * and max_page values reported by the server to decide whether to clear the shown list and whether
 * more pages exist, then delivers the parsed albums.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialSelectAlbumView;

import org.json.JSONException;
import org.json.JSONObject;

public class SpatialSelectAlbumPresenter extends MvpBasePresenter<SpatialSelectAlbumView> {
    /**
     * Pages start at 1. refreshData resets to 1, and loadMoreData advances the index before
     * requesting; a failed request steps it back.
     */
    private int mCurPageIndex;

    private JyUser mJyUser;
    private String mUserId;
    private String mUserType;
    private String mOrgId;
    private String mClassId;

    public SpatialSelectAlbumPresenter() {
        init();
    }

    private void init() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
        mOrgId = mJyUser.getOrgid();
        mClassId = mJyUser.getClassid();
    }

    public void refreshData() {
        mCurPageIndex = 1;
        loadData(mCurPageIndex);
    }

    public void loadMoreData() {
        // Advanced before the request, stepped back if it fails.
        mCurPageIndex++;
        loadData(mCurPageIndex);
    }

    /**
     * Public, so a caller can ask for a page directly. In that case mCurPageIndex is not updated
     * on success; it is only set to page - 1 on failure.
     */
    public void loadData(int page){
        SpatailApi api = new SpatailApi();
        AbstractWebLoadManager.OnWebLoadListener<String> listener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialSelectAlbumView view = getView();
                if (view != null) {
                    view.onLoadDataStart();
                }
            }

            @Override
            public void OnError(String error) {
                SpatialSelectAlbumView view = getView();
                if (view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
                // The index is rolled back from the requested page rather than decremented. A
                // failed page 3 leaves it at 2, and a failed refresh leaves it at 0, so the next
                // loadMoreData asks for page 1.
                mCurPageIndex = page - 1;
            }

            @Override
            public void OnEnd(String result) {
                // With no view attached the response is dropped, and the index keeps its advanced
                // value.
                SpatialSelectAlbumView view = getView();
                if (view != null) {
                    try {
                        // A parse failure reports onLoadDataError, steps the index back and skips
                        // the other view updates except onHideLoading.
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                        // The result is parsed without checking the response code.
                        String resultStr = requestBean.result;
                        JSONObject resultJson = new JSONObject(resultStr);

                        int curPage = resultJson.optInt("page");
                        int maxPage = resultJson.optInt("max_page");
                        List<SpatialAlbumBean> list = SpatialAlbumBean.paserList(resultJson.optJSONArray("list"));

                        // Clearing follows the page value reported by the server, not which method
                        // was called, so any page-1 response replaces the shown list.
                        if (curPage == 1) {
                            view.clearLoadData();
                        }

                        // For example, page 2 with max_page 3 reports more pages. Page 3 of 3, or
                        // both fields missing (optInt gives 0 and 0 < 0 is false), reports none.
                        if (curPage < maxPage) {
                            view.onLoadHasMoreData(true);
                        } else {
                            view.onLoadHasMoreData(false);
                        }

                        view.onLoadDataComplete(list);
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        mCurPageIndex = page - 1;
                        e.printStackTrace();
                    }
                    view.onHideLoading();
                }
            }
        };

        api.setOnWebLoadListener(listener);
        api.getAlbumList(mUserId,page);
    }
}
