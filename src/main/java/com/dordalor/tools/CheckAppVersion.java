/*
 * Sends a blocking HTTP GET and returns the response body as text, whatever the status code. For
 * 2xx codes it reads the normal stream and for other codes the error stream, so the caller gets
 * the server's text in both cases. Because it blocks, it has to run off the main thread, as
 * CheckAppVersionTask does.
 */
package com.dordalor.tools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckAppVersion {
    public static String _getAndroidVersion(String urlPath) throws Exception {

        URL url = new URL(urlPath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");
        // Only the connect timeout is set; reading uses the connection's default timeout.
        conn.setConnectTimeout(3000);

        // Sends the request and blocks until the status line arrives.
        int code = conn.getResponseCode();
        return httpResponseHandler(code, conn);
    }


    private static String httpResponseHandler(int statusCode, HttpURLConnection conn) throws Exception {
        /**
         * 檢查HTTP回應編號等相關內容
         */
        String result = "";
        Log.e("API回應", statusCode + "");
        InputStream is = null;
        // Codes 200 to 206 read the normal stream; every other code reads the error stream.
        switch (statusCode) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                is = new BufferedInputStream(conn.getInputStream());
                result = convertStreamToString(is);
                break;
            default:
                is = new BufferedInputStream(conn.getErrorStream());
                result = convertStreamToString(is);
                break;

        }
        return result;
    }

    private static String convertStreamToString(InputStream is) {
        /**
         * 輔助使用的private static方法，可將InputStream解析成我們想看的String內容。
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // A newline follows every line, so the result ends with '\n' even if the body did
                // not.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // On a read failure, the text read so far plus "IOException" is returned instead of an
            // exception.
            sb.append("IOException");
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                if (e.getCause() != null) {
                    Log.e("IO錯誤", e.getCause().toString());
                }
            }
        }
        return sb.toString();
    }

}
