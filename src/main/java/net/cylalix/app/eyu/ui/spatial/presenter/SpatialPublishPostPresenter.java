/*
 * Publishes a new topic and uploads its photos for a SpatialPublishPostView. addPost sends a
 * single request with the user's id, name and type plus the category, title, content and range,
 * and reports success or failure. uploadPhotoList uploads photos one after another: each success
 * parses the server's info into a SpatialPostPhotoBean tagged with its local path. When no paths
 * remain, the collected list is handed to the view. The two flows share only the user fields read
 * from the saved user object at construction.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostPhotoBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPublishPostView;

import org.json.JSONException;
import org.json.JSONObject;

public class SpatialPublishPostPresenter extends MvpBasePresenter<SpatialPublishPostView> {
    /**
     * The same list instance is handed to onUploadPhotoComplete and cleared by the next
     * uploadPhotoList. A view that keeps the reference therefore sees it emptied.
     */
    private List<SpatialPostPhotoBean> mUploadedPhotoList = new ArrayList<>();

    private JyUser mJyUser;
    private String mUserId;
    private String mUserType;
    private String mUserName;

    public SpatialPublishPostPresenter() {
        init();
    }

    /**
     * Assumes a saved user object exists; a null result would throw on the getter calls in the
     * constructor.
     */
    private void init() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();
        mUserType = mJyUser.getUsertype();
    }

    /**
     * 发布新话题
     */
    public void addPost(String categoryId, String title, String content, int rangeType) {
        SpatailApi api = new SpatailApi();
        AbstractWebLoadManager.OnWebLoadListener<String> listener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                SpatialPublishPostView view = getView();
                if (view != null) {
                    // Passes no message here, unlike the fixed text shown during photo uploads.
                    view.onShowLoading(null);
                }
            }

            @Override
            public void OnError(String error) {
                SpatialPublishPostView view = getView();
                if (view != null) {
                    view.onLoadDataError();
                    view.onHideLoading();
                }
            }

            @Override
            public void OnEnd(String result) {
                SpatialPublishPostView view = getView();
                if (view != null) {
                    try {
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                        // Code "000000" leads to onLoadDataComplete, and any other code or
                        // malformed JSON leads to onLoadDataError. Loading is hidden afterwards in
                        // both cases.
                        if (requestBean.code.equals("000000")) {
                            String resultStr = requestBean.result;
                            JSONObject resultJson = new JSONObject(resultStr);
                            JSONObject infoJson = resultJson.optJSONObject("info");

                            String id = infoJson.optString("id");

                            view.onLoadDataComplete();
                        } else {
                            view.onLoadDataError();
                        }
                    } catch (JSONException e) {
                        view.onLoadDataError();
                        e.printStackTrace();
                    }
                    view.onHideLoading();
                }
            }
        };
        api.setOnWebLoadListener(listener);
        api.addPost(mUserId, mUserName,mUserType, categoryId, title, content, rangeType);
    }

    /**
     * 上传话题中的图片
     */
    public void uploadPhotoList(List<String> filePathList) {
        mUploadedPhotoList.clear();

        // A copy, because uploadPhoto consumes paths from the front.
        List<String> tempFileList = new ArrayList<String>();
        tempFileList.addAll(filePathList);
        uploadPhoto(tempFileList);
    }

    /**
     * 循环上传图片,每张上传完成后继续上传下一张,全部上传完毕后回调界面,如果有一张图片上传失败,则中断上传操作
     */
    private void uploadPhoto(final List<String> tempFileList) {
        // When every path is done, loading is hidden and the list is delivered. An empty input
        // delivers an empty list at once, without any request.
        if (tempFileList.isEmpty()) {
            SpatialPublishPostView view = getView();
            if (view != null) {
                view.onHideLoading();
                view.onUploadPhotoComplete(mUploadedPhotoList);
            }
        } else {
            final String filePath = tempFileList.get(0);
            tempFileList.remove(0);
            SpatailApi api = new SpatailApi();

            AbstractWebLoadManager.OnWebLoadListener<String> apiListener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    SpatialPublishPostView view = getView();
                    if (view != null) {
                        // Shown at the start of each upload, so it stays up across the chain until
                        // completion or the first error.
                        view.onShowLoading("正在上传");
                    }
                }

                @Override
                public void OnError(String error) {
                    SpatialPublishPostView view = getView();
                    if (view != null) {
                        view.onHideLoading();
                        view.onUploadPhotoError();
                    }
                }

                @Override
                public void OnEnd(String result) {
                    SpatialPublishPostView view = getView();
                    // A detached view drops the response and stops the chain.
                    if (view != null) {
                        try {
                            SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                            if (requestBean.code.equals("000000")) {
                                String resultStr = requestBean.result;
                                JSONObject resultJson = new JSONObject(resultStr);
                                JSONObject info = resultJson.optJSONObject("info");
                                // localPath is set after parsing, so each bean carries both the
                                // server data and the file it came from.
                                SpatialPostPhotoBean bean = SpatialPostPhotoBean.paserBean(info);
                                bean.localPath = filePath;
                                mUploadedPhotoList.add(bean);
                                // The next upload starts only from here. An error or a non-success
                                // code stops the chain, and beans already collected stay in the
                                // list until the next batch clears them.
                                uploadPhoto(tempFileList);
                            } else {
                                view.onHideLoading();
                                view.onUploadPhotoError();
                            }
                        } catch (JSONException e) {
                            view.onHideLoading();
                            view.onUploadPhotoError();
                            e.printStackTrace();
                        }
                    }
                }
            };

            api.setOnWebLoadListener(apiListener);
            api.uploadPostPhoto(mUserId, filePath);
        }
    }
}
