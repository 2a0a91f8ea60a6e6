package tech.cyvilio.appmanager.server.route;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UploadRouter extends c.c.a.g.i.b_2 {
    private ApkUploadProcessor apkProcessor = new ApkUploadProcessor();
    private Map<c.c.a.i.b_2, c.c.a.g.i.d_2> routeMap = new LinkedHashMap<>();

    public UploadRouter() {
        c.c.a.i.b_2 key = new c.c.a.i.b_2();

        c.c.a.i.f_2 path = new c.c.a.i.f_2();
        path.a("/upload");
        key.h(path);

        c.c.a.i.c_2 method = new c.c.a.i.c_2();
        method.a("POST");
        key.g(method);

        c.c.a.i.a_2 params = new c.c.a.i.a_2();

        routeMap.put(key, new ApkUploadHandler(apkProcessor, key, params, true));
    }

    @Override
    protected Map<c.c.a.i.b_2, c.c.a.g.i.d_2> e() {
        return routeMap;
    }
}
