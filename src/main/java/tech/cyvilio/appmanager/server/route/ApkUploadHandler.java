/*
 * Handles the upload route. It takes the multipart part named apk from the request, passes it to
 * the ApkUploadProcessor host, and returns that processor's JSON string as the response body. The
 * context and converter lookups follow the framework's usual handler pattern, but only the
 * multipart request is used further. A request that is not multipart, or that lacks an apk part,
 * ends in ParamMissingException.
 */
package tech.cyvilio.appmanager.server.route;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartFile;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class ApkUploadHandler extends MappingHandler {
    /**
     * Host given by UploadRouter; it has to be an ApkUploadProcessor, or the cast in onHandle
     * throws ClassCastException.
     */
    private Object apkProcessor;

    public ApkUploadHandler(Object self, Mapping mapping, Addition addition, boolean filter) {
        // The filter flag is not passed on; the superclass receives null in its place.
        super(self, mapping, addition, null);
        apkProcessor = self;
    }

    @Override
    public View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");

        String uri = request.getPath();
        HttpMethod method = request.getMethod();

        Object converterObj = request.getAttribute("http.message.converter");
        MessageConverter converter;

        if (converterObj instanceof MessageConverter) {
            converter = (MessageConverter) converterObj;
        } else {
            converter = null;
        }

        MultipartRequest multiRequest;

        if (request instanceof MultipartRequest) {
            multiRequest = (MultipartRequest) request;
        } else {
            multiRequest = null;
        }

        if (method.allowBody()) {
            request.getBody();
        }

        getPathVariable(uri);

        MultipartFile apkPart = null;

        if (multiRequest != null) {
            apkPart = multiRequest.getFile("apk");
        }

        if (apkPart == null) {
            throw new ParamMissingException("apk");
        }

        // processApk is package-private, reachable here because both classes share a package;
        // IOException from saving the file propagates out of onHandle.
        String ret = ((ApkUploadProcessor) apkProcessor).processApk(apkPart);

        // true marks the string as a response body, so the JSON text is written out as is rather
        // than read as a view name.
        return new ObjectView(true, ret);
    }
}
