/*
 * Serializes a value to UTF-8 JSON in an in-memory buffer and wraps the bytes as a request body
 * typed application/json.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import retrofit2.Converter;

final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private final TypeAdapter<T> adapter;
    private final Gson gson;

    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override // retrofit2.Converter
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // Creating the writer through Gson gives it this Gson's output settings.
        JsonWriter jsonWriter = gson.newJsonWriter(new OutputStreamWriter(buffer.outputStream(), UTF_8));
        adapter.write(jsonWriter, value);
        // Closing flushes characters still held by the OutputStreamWriter into the buffer. Without
        // it, the bytes read next could be missing the end of the JSON.
        jsonWriter.close();
        // Drains the whole buffer, so the body holds exactly the JSON written above.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
