/*
 * Callbacks for a single post detail screen: SpatialPostDetailPresenter shows loading at start,
 * delivers the parsed detail bean or an error, then hides loading.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostDetailBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间动态详情界面的交互
 */
public interface SpatialPostDetailView extends MvpView{
    void onLoadDataComplete(SpatialPostDetailBean bean);
    void onLoadDataError();
    void onShowLoading();
    void onHideLoading();
}
