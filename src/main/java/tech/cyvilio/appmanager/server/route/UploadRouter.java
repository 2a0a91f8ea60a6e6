/*
 * Registers one route, POST /upload, handled by an ApkUploadHandler. A single ApkUploadProcessor
 * serves as both that handler's host and the object getHost returns. The route table is built once
 * in the constructor and returned unchanged by getMappingMap.
 */
package tech.cyvilio.appmanager.server.route;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UploadRouter extends MappingAdapter {
    private ApkUploadProcessor apkProcessor = new ApkUploadProcessor();
    private Map<Mapping, RequestHandler> routeMap = new LinkedHashMap<>();

    public UploadRouter() {
        Mapping key = new Mapping();

        Path path = new Path();
        path.addRule("/upload");
        key.setPath(path);

        Method method = new Method();
        method.addRule("POST");
        key.setMethod(method);

        Addition params = new Addition();

        // The true filter flag is passed in, but ApkUploadHandler hands null to its superclass in
        // its place.
        routeMap.put(key, new ApkUploadHandler(apkProcessor, key, params, true));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return routeMap;
    }

    @Override
    protected Object getHost() {
        return apkProcessor;
    }
}
