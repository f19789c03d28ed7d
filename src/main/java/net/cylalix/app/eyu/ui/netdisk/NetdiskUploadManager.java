/*
 * Runs a single in-process upload queue behind a lazily created singleton. Adding files appends
 * them and calls next, which starts an upload only when none is in flight. Each file needs two
 * requests: the file upload, then a registration call built from the upload's reply. Only the end
 * of the second request, or any failure, clears mCurrent and moves on. mCurrent is the guard that
 * keeps uploads one at a time, so every path that finishes a file resets it before calling next.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's net disk upload queue. Files are uploaded one at a time, each registered on the net
 * disk, and kept as a local copy named after its net disk id. Screens follow it on the EventBus:
 * a Bundle with "NetdiskUploadState" (the STATE_* values) and "NetdiskUploadCount" (files left),
 * and "NetdiskResUploadSuccess" after each registered file.
 */
public class NetdiskUploadManager {
    public static final int STATE_UPLOADING = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_FAILED = 2;
    /**
     * Created on the first instance() call; the queue then lives as long as the process.
     */
    private static NetdiskUploadManager sInstance;
    private final List<File> mQueue = new ArrayList<>();
    /**
     * The file in flight, or null when idle.
     */
    private File mCurrent;

    public static synchronized NetdiskUploadManager instance() {
        if (sInstance == null) {
            sInstance = new NetdiskUploadManager();
        }
        return sInstance;
    }

    /**
     * Files join the end of the queue; if an upload is running, they wait for it.
     */
    public void addUploadFiles(List<File> files) {
        mQueue.addAll(files);
        next();
    }

    public void addUploadFile(File file) {
        mQueue.add(file);
        next();
    }

    public void notifyActivitys(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("NetdiskUploadState", state);
        // Counts the queue plus the file in flight: with 2 queued and one uploading, this posts 3.
        bundle.putInt("NetdiskUploadCount", mQueue.size() + (mCurrent == null ? 0 : 1));
        EventBus.getDefault().post(bundle);
    }

    private void next() {
        // Returning here while busy keeps uploads one at a time; the running upload calls next
        // when it ends.
        if (mCurrent != null) {
            return;
        }
        if (mQueue.isEmpty()) {
            // An empty queue posts STATE_DONE with a count of 0, including right after the last
            // file fails.
            notifyActivitys(STATE_DONE);
            return;
        }
        // The file is taken off the queue before its upload starts, so a failure drops it rather
        // than retrying it.
        final File file = mQueue.remove(0);
        mCurrent = file;
        // The saved user supplies the person id for the upload and, later, the registration's user
        // fields.
        final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        new UploadFileManager().uploadNetdiskBaiduCloud(file, user.getPersonid(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                register(file, user, responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failed();
            }
        });
    }

    private void register(final File file, JyUser user, String uploadResult) {
        JSONObject params = new JSONObject();
        try {
            JSONObject upload = new JSONObject(uploadResult);
            params.put("userId", user.getPersonid());
            params.put("userName", user.getName());
            params.put("title", file.getName());
            // The upload reply's "resourceUrl" must hold a number; for example, "12345" becomes
            // fid 12345, and anything else fails the file.
            params.put("fid", Long.valueOf(upload.getString("resourceUrl")));
            params.put("resForm", "1");
            params.put("resSource", "手机相册");
        } catch (JSONException | NumberFormatException e) {
            failed();
            return;
        }
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                failed();
            }

            @Override
            public void OnEnd(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException | NullPointerException e) {
                    failed();
                    return;
                }
                if (!"000000".equals(json.optString("result"))) {
                    failed();
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // A missing data object or contentId skips the local copy but still counts as
                // success.
                String contentId = data == null ? "" : data.optString("contentId");
                if (!contentId.isEmpty()) {
                    // The copy is named after the net disk id with the source's extension; for
                    // example, a.jpg registered as contentId 88 becomes 88.jpg in the resources
                    // folder.
                    FileUtil.copyfile(file, new File(FileUtil.getResourcesFilePath(),
                            contentId + "." + FileUtil.getExtensionName(file.getPath())), false);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("NetdiskResUploadSuccess", true);
                EventBus.getDefault().post(bundle);
                // Cleared before next, so next does not treat the upload as still running.
                mCurrent = null;
                next();
            }
        });
        manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
    }

    private void failed() {
        // mCurrent is reset first, so the STATE_FAILED count leaves out the failed file and next
        // can start the following one. When nothing is left, next then also posts STATE_DONE.
        mCurrent = null;
        notifyActivitys(STATE_FAILED);
        next();
    }
}
