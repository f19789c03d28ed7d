/*
 * Sends HTTP requests through HttpURLConnection. post encodes the form, calls onStart on the
 * caller's thread, runs request on the shared pool, and posts onSuccess or onFailure to the main
 * looper. request is the blocking core; it turns any non-2xx status into HttpStatusException so
 * callers can read the code. EXECUTOR is also the pool that AbstractWebLoadManager and AsyncTask
 * run on.
 */
package net.cylalix.app.eyu.http;

import android.os.Handler;
import android.os.Looper;

import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's HTTP client: requests run on a background thread, the callbacks on the main thread. */
public class FinalHttp {

    /**
     * A cached pool starts a new thread when none is idle, so requests never queue behind each
     * other.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /** An answer with a status other than 2xx. */
    public static class HttpStatusException extends IOException {
        public final int code;

        public HttpStatusException(int code, String body) {
            super("HTTP " + code + ": " + body);
            this.code = code;
        }
    }

    /** POSTs params as a form to url (a path of the school server, or a full URL). */
    @SuppressWarnings("unchecked")
    public <T> void post(String url, AjaxParams params, final AjaxCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String address = HttpActions.url(url);
        // The form is encoded before the worker starts, so later changes to params do not reach
        // this request.
        final byte[] form = params.toString().getBytes(StandardCharsets.UTF_8);
        // Runs on the calling thread, before the request starts.
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String text = request("POST", address, "application/x-www-form-urlencoded", form);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cast is unchecked: the value is always the answer's String,
                            // whatever T is.
                            callBack.onSuccess((T) text);
                        }
                    });
                } catch (final IOException e) {
                    // A status error passes its code on; a connection or timeout error gives 0.
                    final int code = e instanceof HttpStatusException ? ((HttpStatusException) e).code : 0;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, code, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** One blocking request; body may be null (then nothing is sent). Returns the answer's text. */
    public static String request(String method, String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // From status 400 up, the body comes from the error stream, which can be null; in that
            // case the answer is empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                FileUtil.copy(in, text);
                in.close();
            }
            String answer = new String(text.toByteArray(), StandardCharsets.UTF_8);
            // Any status outside 200–299 that reaches here fails; for example, 404 with the body
            // "no" throws with the message "HTTP 404: no".
            if (code / 100 != 2) {
                throw new HttpStatusException(code, answer);
            }
            return answer;
        } finally {
            // Runs on success and after every exception.
            connection.disconnect();
        }
    }
}
