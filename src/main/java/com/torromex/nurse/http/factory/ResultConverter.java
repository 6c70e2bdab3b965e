/*
 * Retrofit converter factory that sends both request and response bodies through one shared Gson
 * instance. For each declared type it asks Gson for a TypeAdapter and wraps it, putting responses
 * in ResultResponseConverter and requests in ResultRequestConverter. Instances can only be
 * obtained through the create methods.
 */
package com.torromex.nurse.http.factory;

import cn.com.torromex.http.factory.ResultRequestConverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * <p>
 * Retrofit转换器
 */
public class ResultConverter extends Converter.Factory {
    private final Gson gson;

    public static ResultConverter create() {
        return create(new Gson());
    }

    /**
     * Rejects null up front, so a missing Gson fails when the factory is built rather than on the
     * first call.
     */
    public static ResultConverter create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new ResultConverter(gson);
    }

    private ResultConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Never returns null, so Retrofit uses this converter for every response type instead of
     * trying factories registered after it.
     */
    @Override
    public ResultResponseConverter responseBodyConverter(Type type,
                                                         Annotation[] annotations,
                                                         Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResultResponseConverter<>(gson, adapter);
    }

    /**
     * Also returns a converter for every type, which means request bodies never fall through to a
     * later factory either.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResultRequestConverter<>(gson, adapter);
    }
}
