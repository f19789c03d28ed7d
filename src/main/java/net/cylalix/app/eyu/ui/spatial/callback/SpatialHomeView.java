/*
 * Callbacks for a space home feed screen: SpatialHomePresenter clears it on refresh, appends each
 * loaded page, reports whether more may follow, hides loading, and reads getLoadData to find the
 * next cursor.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间主页界面的数据加载回调
 */
public interface SpatialHomeView extends MvpView{
    void clearLoadData();
    void onLoadDataComplete(List<SpatialBean> list);
    void onLoadDataStart();
    void onLoadDataError();
    void onLoadHasMoreData(boolean hasMore);
    List<SpatialBean> getLoadData();

    void onShowLoading();
    void onHideLoading();
}
