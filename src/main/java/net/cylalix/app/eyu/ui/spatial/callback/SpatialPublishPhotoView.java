/*
 * Callbacks for a photo publishing screen: upload and save failures, onSavePhotoToAblumComplete on
 * success, and showing or hiding a loading indicator.
 */
package net.cylalix.app.eyu.ui.spatial.callback;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * @项目名： EyuApplication
 * @包名： net.cylalix.app.eyu.ui.spatial.callback
 * @描述： 发布照片列表界面的交互
 */
public interface SpatialPublishPhotoView extends MvpView{
    void onUploadPhotoError();
    void onSavePhotoError();
    void onSavePhotoToAblumComplete();
    void onShowLoading();
    void onHideLoading();
}
