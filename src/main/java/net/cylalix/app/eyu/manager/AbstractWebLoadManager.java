package net.cylalix.app.eyu.manager;

import android.os.Handler;
import android.os.Looper;

import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The base of the app's web loads: each request runs on a background thread, its answer goes through paserJSON there,
 * and the listener hears OnStart, then OnEnd (paserJSON's value) or OnError, on the main thread.
 */
public abstract class AbstractWebLoadManager<T> {

    public interface OnWebLoadListener<T> {
        void OnStart();

        void OnError(String error);

        void OnEnd(T result);
    }

    private OnWebLoadListener<T> listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void setOnWebLoadListener(OnWebLoadListener<T> l) {
        listener = l;
    }

    protected abstract T paserJSON(String raw);

    /** GET with params as the query string. */
    protected void startLoadGet(String url, Map<String, String> params) {
        AjaxParams query = new AjaxParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.put(entry.getKey(), entry.getValue());
            }
        }
        String address = HttpActions.url(url);
        String q = query.toString();
        if (!q.isEmpty()) {
            address += (address.contains("?") ? "&" : "?") + q;
        }
        load("GET", address, null, null);
    }

    /** POSTs body as JSON. */
    public void startJsonLoad(String url, JSONObject body) {
        load("POST", HttpActions.url(url), "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POSTs params as a JSON object. */
    protected void startJsonLoad(String url, Map<String, String> params) {
        startJsonLoad(url, new JSONObject(params));
    }

    /** POSTs raw bytes (a file's content). */
    protected void startBinaryLoadForFile(String url, byte[] body) {
        load("POST", HttpActions.url(url), "application/octet-stream", body);
    }

    /** POSTs body as JSON to a work or resource registration path. */
    public void startWorkJSONObjectLoad(String url, JSONObject body) {
        startJsonLoad(url, body);
    }

    private void load(final String method, final String url, final String type, final byte[] body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnStart();
                }
            }
        });
        FinalHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = paserJSON(FinalHttp.request(method, url, type, body));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.OnEnd(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(method + " " + url + ": " + e);
                    final String error = e.getMessage() == null ? e.toString() : e.getMessage();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.OnError(error);
                            }
                        }
                    });
                }
            }
        });
    }
}
