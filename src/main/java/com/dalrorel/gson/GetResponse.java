/*
 * Parses a JSON object string with Gson into an instance of the caller's class and keeps it as the
 * data. getDataClass reports Object regardless of that class.
 */
package com.dalrorel.gson;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResponse extends DataObject {
    private Object mData ;

    public GetResponse() {
        // A non-null placeholder, so getData has a value before any parse.
        mData = new Object() ;
    }

    public Class<?> getDataClass() {return Object.class ;}
    public Object getData() {return mData ;}

    public void parseJson(String jsonData, Class<?> classType) throws JSONException, NullPointerException {
        // throws JSONException if the input is not a JSON object
        new JSONObject(jsonData) ;

        mData = new Gson().fromJson(jsonData, classType) ;
    }
}
