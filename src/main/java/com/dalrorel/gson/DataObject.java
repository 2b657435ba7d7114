/*
 * Contract for JSON parse results: parseJson stores the parsed value, getData returns it, and
 * getDataClass reports its class.
 */
package com.dalrorel.gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class DataObject {
    public abstract Class<?> getDataClass() ;
    public abstract Object getData() ;
    public abstract void parseJson(String jsonData, Class<?> classType) throws JSONException, NullPointerException, UnsupportedEncodingException, IllegalStateException, Exception ;
}
