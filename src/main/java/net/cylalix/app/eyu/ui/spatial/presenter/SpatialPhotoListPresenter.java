/*
 * Loads one album's photos in numbered pages starting at 1, and tags each photo with a section
 * number shared by photos with the same uploadTimeStr. setAlbumId must be called first, since
 * every request sends mAlbumId. isRequesting keeps refreshData and loadMoreData from starting a
 * second request while one is running, and hasMoreData stops loadMoreData after the last page. The
 * section map lives across pages and is reset only when a reply reports page 1, so numbering
 * continues from page to page.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPhotoBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPhotoListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.presenter
 * @描述： 空间相册拍照列表界面的请求逻辑
 */
public class SpatialPhotoListPresenter extends MvpBasePresenter<SpatialPhotoListView> {
    //网络请求参数
    private JyUser mJyUser;
    private String mUserId;
    private String mUserType;
    private String mOrgId;
    private String mClassId;
    //照片所属相册的id
    private String mAlbumId;
    /**
     * 上传时间到标签序号的映射
     */
    private HashMap<String, Integer> mSectionMap = new HashMap<>();
    /**
     * Next section number to hand out, equal to the count of distinct upload times seen since the
     * last reset; it restarts at 0 with the map.
     */
    private int mSection = 0;
    //当前请求的页码
    private int mCurPageIndex;
    /**
     * Set on entry to loadData and cleared at the end of OnError and OnEnd, even when the view is
     * detached; while it is true, refresh and load-more calls are dropped, not queued.
     */
    private boolean isRequesting = false;
    //后面是否还有更多数据
    private boolean hasMoreData = true;

    public SpatialPhotoListPresenter(){
        init();
    }

    private void init(){
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
        mOrgId = mJyUser.getOrgid();
        mClassId = mJyUser.getClassid();
    }

    /**
     * 设置所属相册的id，请求照片需要用到
     * @param id
     */
    public void setAlbumId(String id){
        // Must be called before the first refresh, because every page request sends this id.
        mAlbumId = id;
    }

    /**
     * 刷新数据，刷新时当前页码为1，并且重置照片标签的分组信息
     */
    public void refreshData(){
        // Sections and the view are not reset here but when the page 1 reply arrives, so the old
        // photos stay visible until then; hasMoreData is also left alone until the reply sets it.
        if(!isRequesting){
            mCurPageIndex = 1;
            loadData(mCurPageIndex);
        }
    }

    /**
     * 加载下一页的数据
     */
    public void loadMoreData(){
        // The index advances before the request and is stepped back on error, so the next call
        // asks for the failed page again.
        if(hasMoreData && !isRequesting) loadData(++mCurPageIndex);
    }

    /**
     * 发送网络请求获取空间照片列表
     * @param pindex
     */
    private void loadData(int pindex){
        // Set before the api is built, so a second call straight after this one returns early in
        // refreshData or loadMoreData.
        isRequesting = true;
        SpatailApi api = new SpatailApi();
        api.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialPhotoListView view = getView();
                if(view != null) {
                    view.onLoadDataStart();
                }
            }

            @Override
            public void OnError(String e) {
                SpatialPhotoListView view = getView();
                if(view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
                // Rolls back from pindex rather than decrementing, so a failed refresh leaves the
                // index at 0 and the next load-more asks for page 1.
                mCurPageIndex = pindex - 1;
                isRequesting = false;
            }

            @Override
            public void OnEnd(String jsonDataStr) {
                SpatialPhotoListView view = getView();
                if(view != null) {
                    try {
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(jsonDataStr);
                        String resultStr = requestBean.result;
                        JSONObject resultJsonObj = new JSONObject(resultStr);
                        // The page number in the reply, not pindex, decides the reset; optInt
                        // yields 0 when "page" is missing, so such a reply never clears the view
                        // or the sections.
                        int curPage = resultJsonObj.optInt("page");
                        int total = resultJsonObj.optInt("count");
                        //重置标签页数据
                        if(curPage == 1){
                            // Sections are reset before grouping so page 1 numbering starts at 0,
                            // and the view is cleared before the new page is appended.
                            resetSection();
                            view.clearLoadData();
                        }
                        // groupForPhotoList sets section on each bean in place and returns the
                        // same list.
                        List<SpatialPhotoBean> list = groupForPhotoList(SpatialPhotoBean.paserList(resultJsonObj.optJSONArray("list")));
                        view.onLoadDataComplete(list);
                        //判断是否还有更多数据
                        if(view.getData().size() == total || list.size() < 20){
                            // The check runs after onLoadDataComplete, so getData includes this
                            // page. With count 45 and 20-item pages, page 3 brings the view to 45,
                            // equal to count, so paging ends; with count 40, page 2 brings the
                            // view to 40 and no empty third request is made. A page shorter than
                            // 20 also ends paging.
                            hasMoreData = false;
                            view.onLoadHasMoreData(false);
                        }else {
                            hasMoreData = true;
                            view.onLoadHasMoreData(true);
                        }
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        // A JSON error rolls the page back the same way as OnError but leaves
                        // hasMoreData unchanged.
                        mCurPageIndex = pindex - 1;
                        e.printStackTrace();
                    }
                    view.onHideLoading();
                }
                // Cleared even when no view is attached, so a later refresh is not blocked.
                isRequesting = false;
            }
        });
        api.getPhotoList(mAlbumId, mUserId, pindex);
    }

    /**
     * 重置标签信息
     */
    private void resetSection(){
        mSectionMap.clear();
        mSection = 0;
    }

    /**
     * 按上传时间给照片分配标签序号
     * @param list
     * @return
     */
    private List<SpatialPhotoBean> groupForPhotoList(List<SpatialPhotoBean> list){
        // Numbers follow first appearance across all pages since the reset: upload times A, A, B
        // on page 1 give 0, 0, 1, and B, C on page 2 give 1, 2.
        for(int i=0; i<list.size(); i++){
            SpatialPhotoBean bean = list.get(i);
            //判断当前拍照时间是否已有对应标签，没有的话新建一个标签
            if(!mSectionMap.containsKey(bean.uploadTimeStr)){
                bean.section = mSection;
                mSectionMap.put(bean.uploadTimeStr, mSection);
                mSection++;
            }else {
                bean.section = mSectionMap.get(bean.uploadTimeStr);
            }
        }
        return list;
    }
}
