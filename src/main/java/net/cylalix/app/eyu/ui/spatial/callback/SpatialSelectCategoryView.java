/*
 * Callbacks for a post category picker that receives its whole category list in one call, with no
 * paging, plus error and loading indicator calls.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间动态选择类别界面的回调接口
 */
public interface SpatialSelectCategoryView extends MvpView{
    void onLoadDataComplete(List<SpatialPostCategoryBean> list);
    void onLoadDataError();
    void onShowLoading();
    void onHideLoading();
}
