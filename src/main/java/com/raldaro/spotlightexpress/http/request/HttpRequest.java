/*
 * Holds a request's URL, HTTP method, lazily created header map and an optional JSON array or
 * object body; it sends nothing itself.
 */
package com.raldaro.spotlightexpress.http.request;

import android.content.ContentValues;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequest {

    public enum HttpMethod{
        GET, POST, PUT, DELETE
    }

    private String url;
    /**
     * The GET default is always replaced by the constructor's argument; a null argument makes
     * getMethod throw NullPointerException.
     */
    private HttpMethod method = HttpMethod.GET;
    /**
     * Stays null until the first addHeader call, so getHeaders returns null for a request with no
     * headers.
     */
    private HashMap<String,String> headers;
    private JSONArray jsonArray;
    private JSONObject jsonObject;
    private ContentValues contentValues;

    public HttpRequest(String url, HttpMethod method)
    {
        this.url = url;
        this.method = method;
    }
    public void addHeader(String key, String value)
    {
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Adding an existing key replaces its earlier value.
        headers.put(key, value);
    }

    public HashMap<String,String> getHeaders()
    {
        return headers;
    }

    public JSONArray getJsonArray() { return jsonArray; }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONObject getJsonObject() { return jsonObject; }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ContentValues getContentValues() { return contentValues; }

    public String getMethod()
    {
        // Returns the enum constant's name, e.g. "POST".
        return method.toString();
    }
    public String getUrl()
    {
        return url;
    }
}
