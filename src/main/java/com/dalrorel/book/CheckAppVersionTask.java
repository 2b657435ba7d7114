/*
 * Fetches the app's published version info off the main thread through CheckAppVersion and hands
 * the response text to an optional callback on the main thread. A failed request produces null,
 * which still goes to onFinish; onFailed runs only if the task is cancelled.
 */
package com.dalrorel.book;

import android.os.AsyncTask;

import com.dordalor.tools.CheckAppVersion;

public class CheckAppVersionTask extends AsyncTask<Void, String, String> {
    private AppVersionDownloadCallBack callback;
    private String host;


    CheckAppVersionTask(String host) {
        this.host = host;
        // With no callback, the task still fetches but the result goes nowhere.
        this.callback = null;
    }

    CheckAppVersionTask(String host, AppVersionDownloadCallBack callback) {
        this.host = host;
        this.callback = callback;
    }


    @Override
    protected final String doInBackground(Void... voids) {
        String result = null;

        try {
            // If this throws, result stays null, so onPostExecute calls onFinish(null) rather than
            // onFailed.
            result = CheckAppVersion._getAndroidVersion(this.host);
        } catch (Exception e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        return result;
    }


    @Override
    protected final void onPostExecute(String s) {
        super.onPostExecute(s);
        if (this.callback != null) this.callback.onFinish(s);
    }

    @Override
    protected final void onCancelled(String s) {
        super.onCancelled(s);
        if (this.callback != null) this.callback.onFailed(s);
    }

    /**
     * 建構CallBack類別
     */
    public interface AppVersionDownloadCallBack {
        /**
         * Receives the response body, or null when the request threw.
         */
        void onFinish(String string);

        void onFailed(String string);
    }
}
