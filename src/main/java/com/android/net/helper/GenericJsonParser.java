package com.android.net.helper;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the type argument of a listener class (e.g. PaperBean in
 * new ObjectResponseListener&lt;PaperBean&gt;(){...}) and fills it from JSON with parseJson.
 */
public class GenericJsonParser {

    public static Object parse(Class<?> listenerClass, int typeArgIndex, JSONObject json) throws JSONException {
        Type type = listenerClass.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<?> beanClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[typeArgIndex];
        JsonResponseHandler bean;
        try {
            bean = (JsonResponseHandler) beanClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + beanClass, e);
        }
        bean.parseJson(json);
        return bean;
    }
}
