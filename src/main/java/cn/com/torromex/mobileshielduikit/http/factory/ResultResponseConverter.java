/*
 * Turns a Retrofit response body into T by reading the whole body into memory and decoding it. The
 * charset comes from the Content-Type header, or is UTF-8 when none is given. The text is then
 * parsed with the supplied Gson adapter.
 */
package cn.com.torromex.mobileshielduikit.http.factory;

import cn.com.torromex.http.exception.ApiException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * JSON 反序列化
 */
public class ResultResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    ResultResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            byte[] data = value.bytes();
            MediaType mediaType = value.contentType();
            // charset(UTF_8) also falls back to UTF-8 when the header has no charset parameter.
            Charset charset = mediaType != null ? mediaType.charset(UTF_8) : UTF_8;

            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(inputStream, charset));
            T result = adapter.read(jsonReader);
            // Trailing content after the first JSON value, such as two concatenated objects, is
            // rejected.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new ApiException(700, "解析异常:" + "JSON document was not fully consumed.");
            }
            return result;
        } catch (Exception e) {
            // Every failure in the block ends here as ApiException code 700 with the generic JSON
            // message. That covers the trailing-content check above, an IOException while reading,
            // and a Gson syntax error.
            throw new ApiException(700, "解析异常:" + "JSON异常");
        }
    }
}
