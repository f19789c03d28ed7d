/*
 * Callbacks for a post publishing screen: photo uploads end in a list of SpatialPostPhotoBean or
 * an error, submission ends in complete or error, and onShowLoading takes a message string.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

import java.util.List;

import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostPhotoBean;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 空间发布动态界面的回调接口
 */
public interface SpatialPublishPostView extends MvpView{
    void onUploadPhotoError();
    void onUploadPhotoComplete(List<SpatialPostPhotoBean> list);
    void onLoadDataComplete();
    void onLoadDataError();
    void onShowLoading(String msg);
    void onHideLoading();
}
