/*
 * Turns an HTTP response body into a T through a Gson TypeAdapter. convert reads the whole body
 * into memory, decodes it with the charset from Content-Type or with UTF-8, and parses exactly one
 * JSON value. Nothing may follow that value. Every failure comes out as ApiException with code 700
 * and the same generic message.
 */
package com.torromex.nurse.http.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import cn.com.torromex.http.exception.ApiException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * <p>
 * ResponseBody to T
 */
public class ResultResponseConverter<T> implements Converter<ResponseBody, T> {
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    ResultResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            // The full body is buffered first, so the bytes can be decoded with the charset chosen
            // on the next lines.
            byte[] bytes = value.bytes();
            MediaType contentType = value.contentType();
            // A header of "application/json; charset=GBK" decodes as GBK, while a missing header
            // or one without a charset falls back to UTF-8.
            Charset charset = contentType != null ? contentType.charset(UTF_8) : UTF_8;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(inputStream, charset));
            T result = adapter.read(jsonReader);
            // A body such as {"a":1}{"b":2} parses the first object and then fails here, because
            // the reader is not at the end of the document.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new ApiException(700, "解析异常:JSON document was not fully consumed.");
            }
            return result;
        } catch (Exception e) {
            // any failure, including the check above, is reported as a generic JSON error
            throw new ApiException(700, "解析异常:JSON异常");
        }
    }
}
