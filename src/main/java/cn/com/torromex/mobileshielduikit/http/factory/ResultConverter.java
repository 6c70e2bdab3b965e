/*
 * Retrofit converter factory that builds both directions of JSON conversion from one Gson
 * instance. Responses go to ResultResponseConverter and request bodies to ResultRequestConverter,
 * each with the Gson TypeAdapter looked up for the declared type.
 */
package cn.com.torromex.mobileshielduikit.http.factory;

import cn.com.torromex.http.factory.ResultRequestConverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * JSON 序列化和反序列化工厂
 */
public class ResultConverter extends Converter.Factory {

    private final Gson gson;

    public static ResultConverter create() {
        // A default Gson, so no custom type adapters or naming policies apply.
        return create(new Gson());
    }

    public static ResultConverter create(Gson gson) {
        // Fails at creation with NullPointerException rather than later during a request.
        Objects.requireNonNull(gson, "gson == null");
        return new ResultConverter(gson);
    }

    private ResultConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public ResultResponseConverter responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResultResponseConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // Request bodies get the same Gson plus the adapter for the parameter type.
        return new ResultRequestConverter<>(gson, adapter);
    }
}
