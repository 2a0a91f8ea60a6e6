package retrofit2.d.a;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory backed by one shared Gson. It returns a converter for every type and ignores
 * all annotations.
 */
public final class a_2 extends Converter.Factory {
    private final Gson a;

    public static a_2 a() {
        return b(new Gson());
    }

    /**
     * A null Gson is rejected here, when the factory is created, rather than on the first
     * conversion.
     */
    public static a_2 b(Gson gson) {
        Objects.requireNonNull(gson, "gson == null");
        return new a_2(gson);
    }

    private a_2(Gson gson) {
        this.a = gson;
    }

    @Override // retrofit2.Converter.Factory
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new b_2(this.a, this.a.getAdapter(TypeToken.get(type)));
    }

    @Override // retrofit2.Converter.Factory
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new c_2(this.a, this.a.getAdapter(TypeToken.get(type)));
    }
}
