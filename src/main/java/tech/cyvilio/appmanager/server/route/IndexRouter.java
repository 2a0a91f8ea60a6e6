package tech.cyvilio.appmanager.server.route;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IndexRouter extends c.c.a.g.i.b_2 {
    private LanguageRedirectHandler languageHandler = new LanguageRedirectHandler();
    private Map<c.c.a.i.b_2, c.c.a.g.i.d_2> routeMap = new LinkedHashMap<>();

    public IndexRouter() {
        c.c.a.i.b_2 key = new c.c.a.i.b_2();

        c.c.a.i.f_2 path = new c.c.a.i.f_2();
        path.a("/");
        key.h(path);

        c.c.a.i.c_2 method = new c.c.a.i.c_2();
        method.a("GET");
        key.g(method);

        c.c.a.i.a_2 params = new c.c.a.i.a_2();

        routeMap.put(key, new IndexHandler(languageHandler, key, params, false));
    }

    @Override
    protected Map<c.c.a.i.b_2, c.c.a.g.i.d_2> e() {
        return routeMap;
    }
}
