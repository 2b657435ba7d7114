/*
 * Fetches a text body over HTTPS on a background thread and passes the outcome to an optional
 * callback. doInBackground builds an SSL context around a trust manager that delegates to the
 * platform's default one, then opens the connection to host. It returns the body on status 200 and
 * null for any other status. When an exception occurs and a callback is set, the task cancels
 * itself and returns the exception text, so AsyncTask routes it to onCancelled and then onFailed;
 * otherwise onPostExecute hands the result to onFinish.
 */
package com.dalrorel.book;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Application new version check
 */
public class AppVersionDownloadTask extends AsyncTask<Void, String, String> {
    private final String TAG = "AVDT";
    /**
     * Connect timeout in milliseconds, so 5000 waits up to five seconds for the connection to
     * open.
     */
    private final int TIMEOUT = 5000;

    /**
     * Parsed with new URL and cast to HttpsURLConnection, so it must be a complete https URL; any
     * other scheme fails the cast.
     */
    private String host;
    private AppVersionDownloadCallBack callback;

    /**
     * Receives the downloaded result or the failure message
     */
    public interface AppVersionDownloadCallBack {

        void onFinish(String result);

        void onFailed(String failedMsg);
    }

    /**
     * With no callback, exceptions do not cancel the task and the result is null, readable only
     * through AsyncTask's own result methods.
     */
    AppVersionDownloadTask(String host) {
        this.host = host;
        this.callback = null;
    }

    AppVersionDownloadTask(String host, AppVersionDownloadCallBack callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    protected final String doInBackground(Void... params) {
        HttpsURLConnection conn = null;

        try {
            TrustManager[] tm = {new MyX509TrustManager()};
            // Passing null key managers to init means no client certificate is offered.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, tm, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            URL url = new URL(host);
            // A non-https URL makes this cast throw ClassCastException, which the generic catch
            // below handles.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setSSLSocketFactory(ssf);
            // No body is sent: output left on would turn the GET into a POST.
            conn.setDoOutput(false);
            conn.setDoInput(true);

            conn.setUseCaches(false);
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) { // 200
                char ch_ret;
                StringBuffer sb = new StringBuffer();
                InputStream is_input = conn.getInputStream();
                InputStreamReader is = new InputStreamReader(is_input);
                // Reads ahead one char at a time until -1, decoding with the platform default
                // charset; a body of "2.1" yields "2.1".
                int ret = is.read();
                while (ret != -1) {
                    ch_ret = (char) ret;
                    ret = is.read();
                    System.out.print(ch_ret);
                    sb.append(ch_ret);
                }
                return sb.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                // Cancelling makes the task deliver the returned message to onCancelled on the
                // main thread, in place of onPostExecute.
                cancel(false);
                return e.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                cancel(false);
                return e.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                cancel(false);
                return e.toString();
            }
        } finally {
            // Runs even after the body is returned, which is harmless because the body has already
            // been copied into the string.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This is reached for non-200 responses, and for exceptions without a callback. Callers
        // must treat a null result as "no version info".
        return null;
    }

    @Override
    protected final void onPostExecute(String ret) {
        super.onPostExecute(ret);
        if (callback != null) {
            // ret is null for a status other than 200.
            callback.onFinish(ret);
        }
    }

    @Override
    protected final void onCancelled(String failedMsg) {
        super.onCancelled(failedMsg);
        if (callback != null) {
            callback.onFailed(failedMsg);
        }
    }

    /**
     * Checks certificates against the platform's default trust store
     */
    private class MyX509TrustManager implements X509TrustManager {
        private final X509TrustManager defaultManager;

        /**
         * Uses the first X509TrustManager from a factory initialized with the system default key
         * store.
         */
        MyX509TrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init, and null there means the platform
            // default store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No default X509TrustManager");
            }
            defaultManager = found;
        }

        /**
         * Each check is passed unchanged to the default manager, so its CertificateException
         * propagates and fails the handshake.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultManager.getAcceptedIssuers();
        }
    }
}
