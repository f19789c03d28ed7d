/*
 * Loads the space home feed for a SpatialHomeView in pages keyed by a start id cursor. The
 * constructor reads the user stored under "eyu.user" and keeps its person, user type, org and
 * class ids, which go into every request. refreshData sends an empty cursor; loadMoreData uses the
 * id of the last item the view already holds. The response handler clears the view only for a
 * cursor-less load, reports whether more may follow, appends the page and hides loading; nothing
 * reaches the view while it is detached.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import android.text.TextUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialHomeView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.presenter
 * @描述： 空间主页界面的请求逻辑
 */
public class SpatialHomePresenter extends MvpBasePresenter<SpatialHomeView> {
    //网络请求参数
    private JyUser mJyUser;
    private String mUserId;
    private String mUserType;
    private String mOrgId;
    private String mClassId;
    /**
     * Cursor for the next request: empty means the first page, otherwise the id of the last item
     * shown; it keeps its last value between calls.
     */
    private String mStartId = "";

    public SpatialHomePresenter(){
        init();
    }

    private void init(){
        // A JyUser must already be stored under "eyu.user"; a null read would throw
        // NullPointerException on the next line, inside the constructor.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
        mOrgId = mJyUser.getOrgid();
        mClassId = mJyUser.getClassid();
    }

    /**
     * 刷新数据
     */
    public void refreshData(){
        mStartId = "";
        loadData(mStartId);
    }

    /**
     * 加载更多数据
     */
    public void loadMoreData(){
        // If the view is detached or holds no items, mStartId is left as it was; after a refresh
        // that is "", so this call behaves like another refresh and clears the view.
        SpatialHomeView view = getView();
        if(view != null) {
            List<SpatialBean> list = view.getLoadData();
            if(!list.isEmpty()){
                mStartId = list.get(list.size()-1).id;
            }
        }
        loadData(mStartId);
    }

    /**
     * 发送网络请求获取空间动态列表
     * @param startId
     */
    public void loadData(final String startId){
        // startId is captured by the listener, so the clear decision below uses the cursor this
        // request was sent with, not whatever mStartId holds when the reply arrives.
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialHomeView view = getView();
                if(view != null) {
                    view.onLoadDataStart();
                }
            }

            @Override
            public void OnError(String e) {
                SpatialHomeView view = getView();
                if(view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
            }

            @Override
            public void OnEnd(String jsonDataStr) {
                SpatialHomeView view = getView();
                if(view != null) {
                    try {
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(jsonDataStr);
                        String objectStr = requestBean.result;
                        JSONArray dataJsonArr = new JSONArray(objectStr);
                        List<SpatialBean> list = SpatialBean.paserList(dataJsonArr);

                        // Clearing happens only after the reply parses, so a JSON error on refresh
                        // leaves the old items on screen.
                        if(TextUtils.isEmpty(startId)){
                            view.clearLoadData();
                        }

                        // Pages are taken to hold 10 items: 7 returned means no more; exactly 10
                        // reports more, and if nothing is left the next load returns an empty list
                        // and turns it off.
                        if(list.isEmpty() || list.size() < 10){
                            view.onLoadHasMoreData(false);
                        }else {
                            view.onLoadHasMoreData(true);
                        }

                        view.onLoadDataComplete(list);
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        e.printStackTrace();
                    }
                    // Reached after both success and a JSON error, so loading is hidden either
                    // way; OnError hides it too.
                    view.onHideLoading();
                }
            }
        });
        api.getSpatialHomeData(mUserId, mUserType, mOrgId, mClassId, startId);
    }

    private List<SpatialBean> testData(){
        List<SpatialBean> list = new ArrayList<>();
        SpatialHomeView view = getView();
        if (view != null) {
            for(int i=0; i<10; i++){
                SpatialBean bean = new SpatialBean();
                bean.id = "" + i;
                list.add(bean);
            }
        }
        return list;
    }
}
