/*
 * Reads a response body as JSON into a value through the adapter. The body must hold exactly one
 * JSON document, and it is closed whether reading succeeds or fails.
 */
package retrofit2.converter.gson;

import com.google.gson.JsonIOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import java.io.IOException;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;
    private final Gson gson;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override // retrofit2.Converter
    public T convert(ResponseBody responseBody) throws IOException {
        // charStream decodes the body bytes using the body's charset.
        JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Rejects trailing content. For example, with {"a":1} {"b":2}, peek sees the second
            // object, so the exception is thrown instead of the extra data being dropped silently.
            if (jsonReader.peek() == JsonToken.END_DOCUMENT) {
                return result;
            }
            throw new JsonIOException("JSON document was not fully consumed.");
        } finally {
            // Runs after both success and failure, so an adapter exception still releases the
            // body.
            responseBody.close();
        }
    }
}
