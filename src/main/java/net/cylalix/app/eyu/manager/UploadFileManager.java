/*
 * Each entry point builds an Upload for its own server path and starts it on a new thread. The
 * thread streams the file as the POST body and posts progress after each chunk to the main looper,
 * followed by either the reply or the failure. Only the latest cloud or netdisk upload is kept in
 * mCloudUpload, so cancelling reaches only that one. Image uploads are not kept at all. Cancelling
 * sets a volatile flag, which the main thread checks before each queued callback runs, and
 * disconnects the connection so the worker's blocked I/O fails.
 */
package net.cylalix.app.eyu.manager;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to the school server's cloud storage. The reply (JSON with resourceName,
 * resourceExt, resourceSize, resourceUrl, resourceId and md5; {"status","url"} for plain images)
 * reaches the callback on the main thread.
 */
public class UploadFileManager {
    /**
     * Overwritten by each cloud or netdisk upload; an earlier upload keeps running but can no
     * longer be cancelled.
     */
    private Upload mCloudUpload;

    public void uploadBaiduCloud(File file, String userId, RequestCallBack<String> callBack) {
        mCloudUpload = new Upload(HttpActions.UPLOAD_CLOUD, file, userId, callBack).start();
    }

    public void uploadNetdiskBaiduCloud(File file, String userId, RequestCallBack<String> callBack) {
        mCloudUpload = new Upload(HttpActions.UPLOAD_NETDISK_CLOUD, file, userId, callBack).start();
    }

    public void uploadForImg(File file, RequestCallBack<String> callBack) {
        // Not stored, so cancelBaiduCloudMultipartUpload cannot stop this upload.
        new Upload(HttpActions.UPLOAD_IMG, file, null, callBack).start();
    }

    /** Stops the last cloud upload; its callback is not called any more. */
    public void cancelBaiduCloudMultipartUpload() {
        if (mCloudUpload != null) {
            mCloudUpload.cancel();
        }
    }

    /** One file sent as the body of a POST, on its own thread. */
    static class Upload implements Runnable {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final String mUrl;
        private final File mFile;
        private final RequestCallBack<String> mCallBack;
        private volatile boolean mCancelled;
        private volatile HttpURLConnection mConnection;

        Upload(String path, File file, String userId, RequestCallBack<String> callBack) {
            AjaxParams query = new AjaxParams();
            query.put("fileName", file.getName());
            query.put("userId", userId);
            // The file name and user id go in the query string because the body carries only the
            // file's raw bytes.
            mUrl = HttpActions.url(path) + "?" + query;
            mFile = file;
            mCallBack = callBack;
        }

        Upload start() {
            new Thread(this, "upload " + mFile.getName()).start();
            return this;
        }

        void cancel() {
            mCancelled = true;
            // Copied to a local so the null check and the disconnect use the same reference, since
            // run may set the field on the worker thread at any moment.
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            try {
                final long total = mFile.length();
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                mConnection = connection;
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // Fixed-length streaming sends the body without buffering all of it in memory; the
                // bytes written must add up to exactly total, or the stream throws.
                connection.setFixedLengthStreamingMode(total);
                try (InputStream in = new FileInputStream(mFile); OutputStream out = connection.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                        // Copied into a final local for the lambda; for a 20000-byte file the
                        // posts are typically onLoading with 8192, 16384, then 20000.
                        final long current = sent;
                        post(() -> mCallBack.onLoading(total, current, true));
                    }
                }
                int code = connection.getResponseCode();
                // From code 400 up, the body is on the error stream, which may be null; read turns
                // a null stream into an empty string.
                final String reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                // Any code other than 200, including other 2xx codes, is thrown with its reply and
                // caught below, so it reaches onFailure.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new FinalHttp.HttpStatusException(code, reply);
                }
                post(() -> mCallBack.onSuccess(new ResponseInfo<String>(reply)));
            } catch (final Exception e) {
                // Every failure, including the one caused by cancel's disconnect, goes through
                // post, so a cancelled upload reports nothing.
                post(() -> mCallBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
            }
        }

        private void post(final Runnable r) {
            // The flag is checked when the message runs, not when it is queued, so a cancel also
            // drops callbacks that were already queued.
            MAIN.post(() -> {
                if (!mCancelled) {
                    r.run();
                }
            });
        }

        private static String read(InputStream in) throws IOException {
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream input = in) {
                FileUtil.copy(input, out);
            }
            return out.toString("UTF-8");
        }
    }
}
