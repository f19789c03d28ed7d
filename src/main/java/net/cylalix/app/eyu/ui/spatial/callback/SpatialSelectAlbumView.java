/*
 * Callbacks for a paged album picker, with the same clear, start, append, error and has-more
 * sequence as the other list views but no method for reading back loaded data.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间相册选择界面的回调接口
 */
public interface SpatialSelectAlbumView extends MvpView{
    void clearLoadData();
    void onLoadDataComplete(List<SpatialAlbumBean> list);
    void onLoadDataStart();
    void onLoadDataError();
    void onLoadHasMoreData(boolean hasMore);
    void onHideLoading();
}
