/*
 * Shares FinalHttp.EXECUTOR with the HTTP code. The value doInBackground returns is carried from
 * the pool thread to onPostExecute through a main-looper Handler.
 */
package net.cylalix.app.eyu.http.async;

import android.os.Handler;
import android.os.Looper;

import net.cylalix.app.eyu.http.FinalHttp;

/**
 * A background task: onPreExecute on the calling (UI) thread, doInBackground on a pool thread, onPostExecute on the
 * main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        onPreExecute();
        FinalHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the exception ends the pool task and onPostExecute is not
                // called.
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before doInBackground has run.
        return this;
    }
}
