package retrofit2.d.a;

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

final class b_2<T> implements Converter<T, RequestBody> {
    private static final Charset d = Charset.forName("UTF-8");
    private static final MediaType c = MediaType.get("application/json; charset=UTF-8");
    private final TypeAdapter<T> b;
    private final Gson a;

    b_2(Gson gson, TypeAdapter<T> typeAdapter) {
        this.a = gson;
        this.b = typeAdapter;
    }

    @Override // retrofit2.Converter
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // Text is encoded as UTF-8, the same charset the media type declares.
        JsonWriter jsonWriter = this.a.newJsonWriter(new OutputStreamWriter(buffer.outputStream(), d));
        this.b.write(jsonWriter, value);
        // Closing flushes the writer's buffered characters into the buffer. Reading the buffer
        // before this could send a truncated body.
        jsonWriter.close();
        return RequestBody.create(c, buffer.readByteString());
    }
}
