package tech.cyvilio.appmanager.server.route;

import android.content.Context;

import c.c.a.f.h;

public final class ApkUploadHandler extends c.c.a.g.i.c_2 {
    private Object apkProcessor;

    public ApkUploadHandler(Object self, c.c.a.i.b_2 path, c.c.a.i.a_2 param, boolean filter) {
        super(self, path, param, filter);
        apkProcessor = self;
    }

    @Override
    public c.c.a.g.j.c_2 c(c.c.a.h.c_2 request, c.c.a.h.d_2 response) {
        Context context = (Context) request.d("android.context");

        String uri = request.getPath();
        c.c.a.h.b_2 headers = request.g();

        Object converterObj = request.d("http.message.converter");
        c.c.a.g.e_2 converter;

        if (converterObj != null && converterObj instanceof c.c.a.g.e_2) {
            converter = (c.c.a.g.e_2) converterObj;
        } else {
            converter = null;
        }

        c.c.a.h.o.c_2 multiRequest;

        if (request instanceof c.c.a.h.o.c_2) {
            multiRequest = (c.c.a.h.o.c_2) request;
        } else {
            multiRequest = null;
        }

        if (headers.b()) {
            request.b();
        }

        e(uri);

        c.c.a.h.o.b_2 apkPart = null;

        if (multiRequest != null) {
            apkPart = multiRequest.j("apk");
        }

        if (apkPart == null) {
            throw new h("apk");
        }

        String ret = ((ApkUploadProcessor) apkProcessor).processApk(apkPart);

        return new c.c.a.g.j.b_2(true, ret);
    }
}
