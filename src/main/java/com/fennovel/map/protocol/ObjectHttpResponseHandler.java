package com.fennovel.map.protocol;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Hands the response body, parsed with Gson into the type argument of the anonymous subclass, to
 * onSuccess on the thread that created the handler. With String as the type argument the raw body
 * text is delivered. Network errors, error statuses and bodies that do not parse go to onFailure.
 */
public abstract class ObjectHttpResponseHandler<T> extends JsonHttpResponseHandler {

    public ObjectHttpResponseHandler() {
        // Without this loopj takes a body that parseResponse leaves as text for a failure
        setUseRFC5179CompatibilityMode(false);
    }

    public abstract void onSuccess(T pBean);

    public void onFailure(int pStatusCode, String pRsp, Throwable pThrowable) {
        Log.w("ObjectHttpResponse", "request failed with status " + pStatusCode, pThrowable);
    }

    /** The type that the body is parsed into: the anonymous subclass's type argument. */
    protected Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    // The body stays text here, so onSuccess(int, Header[], String) receives it
    @Override
    protected Object parseResponse(byte[] pResponseBody) {
        return getResponseString(pResponseBody, getCharset());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int pStatusCode, Header[] pHeaders, String pResponseString) {
        Type vType = getType();
        T vBean;
        try {
            vBean = vType == String.class ? (T) pResponseString : (T) new Gson().fromJson(pResponseString, vType);
        } catch (JsonParseException e) {
            onFailure(pStatusCode, pResponseString, e);
            return;
        }
        if (vBean == null) {
            onFailure(pStatusCode, pResponseString, new JsonParseException("empty response"));
        } else {
            onSuccess(vBean);
        }
    }

    @Override
    public void onFailure(int pStatusCode, Header[] pHeaders, String pResponseString, Throwable pThrowable) {
        onFailure(pStatusCode, pResponseString, pThrowable);
    }

    @Override
    public void onFailure(int pStatusCode, Header[] pHeaders, Throwable pThrowable, JSONObject pErrorResponse) {
        onFailure(pStatusCode, pErrorResponse == null ? null : pErrorResponse.toString(), pThrowable);
    }
}
