/*
 * Fetches one post's detail for a SpatialPostDetailView. The constructor reads the user stored
 * under "eyu.user" and keeps its person id, which getDetailData sends with the post id. The
 * reply's result is parsed as a JSON object whose "info" member becomes a SpatialPostDetailBean.
 * Loading is shown on start and hidden after success, a JSON error or a network error, and no
 * callback runs while the view is detached.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostDetailBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPostDetailView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.presenter
 * @描述： 空间动态详情界面的网络请求
 */
public class SpatialPostDetailPresenter extends MvpBasePresenter<SpatialPostDetailView> {
    private String mUserId;
    private JyUser mJyUser;

    public SpatialPostDetailPresenter(){
        init();
    }

    private void init(){
        // A JyUser must already be stored under "eyu.user"; otherwise the next line throws inside
        // the constructor.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
    }

    /**
     * 获取空间动态详情数据
     * @param postId
     */
    public void getDetailData(String postId){
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialPostDetailView view = getView();
                if(view != null) {
                    // Unlike the list presenters, the start event here shows the loading
                    // indicator.
                    view.onShowLoading();
                }
            }

            @Override
            public void OnError(String e) {
                SpatialPostDetailView view = getView();
                if(view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
            }

            @Override
            public void OnEnd(String jsonDataStr) {
                SpatialPostDetailView view = getView();
                if(view != null) {
                    try {
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(jsonDataStr);
                        String resultStr = requestBean.result;
                        JSONObject resultJsonObj = new JSONObject(resultStr);
                        // optJSONObject gives null when "info" is missing or not an object, and
                        // that null is passed on to paserBean as is.
                        JSONObject infoJsonObj = resultJsonObj.optJSONObject("info");
                        SpatialPostDetailBean detailBean = SpatialPostDetailBean.paserBean(infoJsonObj);
                        view.onLoadDataComplete(detailBean);
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        e.printStackTrace();
                    }
                    // Runs after both onLoadDataComplete and a caught JSON error, so either
                    // outcome of parsing ends with the indicator hidden.
                    view.onHideLoading();
                }
            }
        });
        api.getPostDetail(mUserId, postId);
    }


}
