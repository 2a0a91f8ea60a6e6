/*
 * Registers one route, GET /, handled by an IndexHandler backed by a single
 * LanguageRedirectHandler. The framework reads the route table through getMappingMap and the host
 * through getHost. Both return the instances built in the constructor, so the handler's host and
 * the router's host are the same object.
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

public final class IndexRouter extends MappingAdapter {
    private LanguageRedirectHandler languageHandler = new LanguageRedirectHandler();
    /**
     * LinkedHashMap keeps mappings in the order they were added, which is the order getMappingMap
     * hands them back.
     */
    private Map<Mapping, RequestHandler> routeMap = new LinkedHashMap<>();

    public IndexRouter() {
        Mapping key = new Mapping();

        Path path = new Path();
        path.addRule("/");
        key.setPath(path);

        Method method = new Method();
        method.addRule("GET");
        key.setMethod(method);

        Addition params = new Addition();

        routeMap.put(key, new IndexHandler(languageHandler, key, params, false));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return routeMap;
    }

    @Override
    protected Object getHost() {
        return languageHandler;
    }
}
