/*
 * Callbacks for a paged album photo screen: SpatialPhotoListPresenter clears it when page 1
 * arrives, appends each page, then compares getData's size with the server count to decide whether
 * more pages exist.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialPhotoBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间照片列表界面的数据加载回调
 */
public interface SpatialPhotoListView extends MvpView{
    void clearLoadData();
    void onLoadDataComplete(List<SpatialPhotoBean> list);
    void onLoadDataStart();
    void onLoadDataError();
    void onLoadHasMoreData(boolean hasMore);
    List<SpatialPhotoBean> getData();
    void onHideLoading();
}
