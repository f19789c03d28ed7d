package net.cylalix.app.eyu.manager;

import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.utils.HttpActions;

import java.io.File;

/**
 * Uploads one file to the school's content management storage (the AMS cloud); the reply is the
 * same JSON as UploadFileManager's.
 */
public class CmsUploadFileManager {
    private final File mFile;
    private final String mUserId;
    private final RequestCallBack<String> mCallBack;
    private UploadFileManager.Upload mUpload;

    public CmsUploadFileManager(File file, String userId, RequestCallBack<String> callBack) {
        mFile = file;
        mUserId = userId;
        mCallBack = callBack;
    }

    public void upload2CMS() {
        mUpload = new UploadFileManager.Upload(HttpActions.UPLOAD_CMS, mFile, mUserId, mCallBack).start();
    }

    /** Stops the upload; its callback is not called any more. */
    public void cancelUpload() {
        if (mUpload != null) {
            mUpload.cancel();
        }
    }
}
