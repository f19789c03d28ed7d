/*
 * Uploads a batch of local photos one at a time and then records them in an album on the server,
 * reporting progress and failures to a SpatialPublishPhotoView. uploadPhotoList copies the paths
 * and starts uploadPhoto. uploadPhoto sends the first path and, on a success response, stores the
 * returned url and key in mUploadedImgList before calling itself with the remaining paths. Once no
 * paths remain it calls savePhotoToAlbum, which sends the collected keys with the album id and
 * text captured at the start. The last chosen album is also kept as JSON in preferences, under a
 * key built from the user id read at construction.
 */
package net.cylalix.app.eyu.ui.spatial.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.spatial.api.SpatailApi;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialRequestBean;
import net.cylalix.app.eyu.ui.spatial.callback.SpatialPublishPhotoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpatialPublishPhotoPresenter extends MvpBasePresenter<SpatialPublishPhotoView> {
    /**
     * Filled in upload order by each successful upload callback and read by savePhotoToAlbum. It
     * is cleared at the start of every batch, so two batches running at once would write into the
     * same list.
     */
    private List<UploadedImageInfo> mUploadedImgList = new ArrayList<UploadedImageInfo>();

    /**
     * Kept in fields because savePhotoToAlbum runs later, from the last upload's callback, and
     * takes no parameters.
     */
    private String mAlbumId;
    private String mContent;

    private JyUser mJyUser;
    private String mUserId;
    private String mUserType;

    public SpatialPublishPhotoPresenter() {
        init();
    }

    /**
     * Assumes a user object has been saved: if readObject returned null, the getter calls would
     * throw inside the constructor.
     */
    private void init() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
    }


    /**
     * 保存用户上一次选择的相册的信息
     */
    public void saveSelectAlbumData(SpatialAlbumBean albumBean) {
        Gson gson = new Gson();
        Type type = new TypeToken<SpatialAlbumBean>() {
        }.getType();
        String data = gson.toJson(albumBean, type);
        // The key is per user, so user id 42 stores under "SpatialSelectAlbum_42" and different
        // accounts on one device keep separate choices.
        EyuPreference.I().putString("SpatialSelectAlbum_" + mUserId, data);
    }

    /**
     * 读取上次选择的相册的数据
     */
    public SpatialAlbumBean readSelectAlbumData() {
        SpatialAlbumBean data;
        String saveData =
            EyuPreference.I().getString("SpatialSelectAlbum_" + mUserId, "");

        // If nothing was saved for this user, the empty default gives null instead of a parse
        // attempt.
        if (TextUtils.isEmpty(saveData)) {
            data = null;
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<SpatialAlbumBean>() {}.getType();
            data = gson.fromJson(saveData, type);
        }

        return data;
    }

    /**
     * 上传相册图片
     */
    public void uploadPhotoList(List<String> filePathList, String albumId, String content) {
        mAlbumId = albumId;
        mContent = content;
        mUploadedImgList.clear();

        // Works on a copy because uploadPhoto removes paths as it goes, which leaves the caller's
        // list untouched.
        List<String> tempFileList = new ArrayList<String>();
        tempFileList.addAll(filePathList);
        uploadPhoto(tempFileList);
    }

    /**
     * 循环上传图片,每张上传完成后继续上传下一张,全部上传完毕后保存到相册,如果有一张图片上传失败,则中断上传操作
     */
    private void uploadPhoto(final List<String> tempFileList) {
        // An empty input goes straight to the save step, which then sends an empty key array.
        if (tempFileList.isEmpty()) {
            savePhotoToAlbum();
        } else {
            // Takes and removes the head so the shared list shrinks by one per request. For
            // example, three paths give three uploads and then one save.
            final String filePath = tempFileList.get(0);
            tempFileList.remove(0);
            SpatailApi api = new SpatailApi();

            AbstractWebLoadManager.OnWebLoadListener<String> apiListener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                    // Loading is shown at every upload start. It is hidden only by an error or at
                    // the end of the save step.
                    SpatialPublishPhotoView view = getView();
                    if (view != null) {
                        view.onShowLoading();
                    }
                }

                @Override
                public void OnError(String error) {
                    SpatialPublishPhotoView view = getView();
                    if (view != null) {
                        view.onHideLoading();
                        view.onUploadPhotoError();
                    }
                }

                @Override
                public void OnEnd(String result) {
                    // With no view attached the response is dropped, and no further upload or save
                    // is started.
                    SpatialPublishPhotoView view = getView();
                    if (view != null) {
                        try {
                            SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                            // Only code "000000" counts as success. Any other code ends the chain
                            // with onUploadPhotoError, and the album save is never sent.
                            if (requestBean.code.equals("000000")) {
                                String resultStr = requestBean.result;
                                JSONObject resultJson = new JSONObject(resultStr);

                                String imgurl = resultJson.optString("imgurl") ;
                                String imgkey = resultJson.optString("imgkey");

                                // filePath is captured per request, so each entry pairs its local
                                // path with that upload's server url and key.
                                mUploadedImgList.add(new UploadedImageInfo(filePath,imgurl,imgkey));

                                // The next upload starts only from this success callback, so
                                // uploads run strictly one after another.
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
            api.uploadAlbumPhoto(mUserId, filePath);
        }
    }

    /**
     * 保存图片信息到服务器
     */
    private void savePhotoToAlbum() {
        // Sends one request that attaches the uploaded images to the chosen album.
        SpatailApi api = new SpatailApi();

        AbstractWebLoadManager.OnWebLoadListener<String> apiListener = new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                SpatialPublishPhotoView view = getView();
                if (view != null) {
                    view.onHideLoading();
                    view.onSavePhotoError();
                }
            }

            @Override
            public void OnEnd(String result) {
                SpatialPublishPhotoView view = getView();
                if (view != null) {
                    try {
                        SpatialRequestBean requestBean = SpatialRequestBean.paserBean(result);
                        // Success gives onSavePhotoToAblumComplete, while any other code or any
                        // exception gives onSavePhotoError. In every case loading is hidden
                        // afterwards.
                        if (requestBean.code.equals("000000")) {
                            view.onSavePhotoToAblumComplete();
                        } else {
                            view.onSavePhotoError();
                        }
                    } catch (Exception e) {
                        view.onSavePhotoError();
                        e.printStackTrace();
                    }
                    view.onHideLoading();
                }
            }
        };

        api.setOnWebLoadListener(apiListener);

        // Only the keys are sent, in upload order; urls and local paths stay in the list.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mUploadedImgList.size(); i++) {
            jsonArray.put(mUploadedImgList.get(i).imgKey);
        }
        api.savePhotoToAlbum(mUserId,mAlbumId, jsonArray,mContent);
    }

    /**
     * One record per successful upload, pairing the local file with the url and key returned by
     * the server.
     */
    class UploadedImageInfo {
        String localPath;
        String imgUrl;
        String imgKey;

        public UploadedImageInfo(String localPath, String imgUrl, String imgKey) {
            this.localPath = localPath;
            this.imgUrl = imgUrl;
            this.imgKey = imgKey;
        }

    }

}
