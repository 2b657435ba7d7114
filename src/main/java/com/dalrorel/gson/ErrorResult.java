/*
 * Lazily created single instance that turns an error JSON body into its message text. It parses
 * the body with one shared Gson into the nested clsError.
 */
package com.dalrorel.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ErrorResult {
    private static ErrorResult mInstance = null ;
    private static Gson mGson ;

    public static ErrorResult getInstance() {
        if (mInstance == null) {
            mInstance = new ErrorResult();
        }

        return mInstance ;
    }

    /**
     * Error Code 파싱하여 메세지 추출.<br>
     *
     * @param dataJson 에러 JSON 문자열
     * @return 에러 메세지
     */
    public String parserError(final String dataJson) {
        if (mGson == null)
            mGson = new GsonBuilder().create();

        // For {"error":"x","message":"Bad id"} this returns "Bad id". A body without a message key
        // returns null, and malformed JSON makes Gson throw.
        return mGson.fromJson(dataJson, clsError.class).getMessage() ;
    }

    /**
     * 에러 클래스.<br>
     */
    private class clsError {
        private String error ;
        private String message ;

        public String getError() { return error ; }
        public String getMessage() { return message ; }
    }
}
