package com.talrator.tujun2.protocol;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives an answer of the tracker platform parsed into the anonymous subclass's type argument.
 * It is not a loopj handler itself: Request hands loopj the map library's handler from
 * httpHandler(), which parses the body and passes the result on to this one on the main thread.
 */
public abstract class ObjectHttpResponseHandler<T> {

    public abstract void onSuccess(T pBean);

    public void onFailure(int pStatusCode, String pRsp, Throwable pThrowable) {
        Log.w("ObjectHttpResponse", "request failed with status " + pStatusCode, pThrowable);
    }

    public com.fennovel.map.protocol.ObjectHttpResponseHandler<T> httpHandler() {
        final Type vType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new com.fennovel.map.protocol.ObjectHttpResponseHandler<T>() {
            @Override
            protected Type getType() {
                return vType;
            }

            @Override
            public void onSuccess(T pBean) {
                ObjectHttpResponseHandler.this.onSuccess(pBean);
            }

            @Override
            public void onFailure(int pStatusCode, String pRsp, Throwable pThrowable) {
                ObjectHttpResponseHandler.this.onFailure(pStatusCode, pRsp, pThrowable);
            }
        };
    }
}
