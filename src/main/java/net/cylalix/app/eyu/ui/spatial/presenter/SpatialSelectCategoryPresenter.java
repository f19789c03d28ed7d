/*
 * Fetches the list of post categories for the current user and passes it to a
 * SpatialSelectCategoryView, showing loading while the single request runs. Each loadData call
 * builds a fresh request, and its listener turns the result's list array into
 * SpatialPostCategoryBean objects.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialSelectCategoryView;

import org.json.JSONException;
import org.json.JSONObject;

public class SpatialSelectCategoryPresenter extends MvpBasePresenter<SpatialSelectCategoryView> {
    private JyUser mJyUser;
    private String mUserId;

    public SpatialSelectCategoryPresenter() {
        init();
    }

    /**
     * Assumes a saved user object; only its person id is read here.
     */
    private void init() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
    }

    /**
     * 加载数据
     */
    public void loadData() {
        SpatailApi api = new SpatailApi();
        AbstractWebLoadManager.OnWebLoadListener<String> listener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialSelectCategoryView view = getView();
                if (view != null) {
                    view.onShowLoading();
                }
            }

            @Override
            public void OnError(String error) {
                // A network error reports onLoadDataError first and then hides loading.
                SpatialSelectCategoryView view = getView();
                if (view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
            }

            @Override
            public void OnEnd(String result) {
                // With no view attached the response is dropped without parsing.
                SpatialSelectCategoryView view = getView();
                if (view != null) {
                    // A parse failure gives the view no list but onLoadDataError, then
                    // onHideLoading.
                    try {
                        // The response code is not checked here, so any parsable result has its
                        // list delivered as a success.
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                        String resultStr = requestBean.result;
                        JSONObject resultJson = new JSONObject(resultStr);
                        List<SpatialPostCategoryBean> list =
                            SpatialPostCategoryBean.paserList(resultJson.optJSONArray("list"));

                        view.onLoadDataComplete(list);
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        e.printStackTrace();
                    }
                    view.onHideLoading();
                }
            }
        };
        api.setOnWebLoadListener(listener);
        api.getPostCategory(mUserId);
    }

}
