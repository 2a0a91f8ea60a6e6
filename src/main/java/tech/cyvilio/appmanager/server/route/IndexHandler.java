package tech.cyvilio.appmanager.server.route;

import android.content.Context;

import c.c.a.f.i;
import c.c.a.j.n;

public final class IndexHandler extends c.c.a.g.i.c_2 {
    private Object languageHandler;

    public IndexHandler(Object self, c.c.a.i.b_2 path, c.c.a.i.a_2 param, boolean filter) {
        super(self, path, param, filter);
        languageHandler = self;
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

        String lang = request.h("lang");

        if (n.d(lang)) {
            lang = "";
        }

        try {
            lang = String.valueOf(lang);
        } catch (Throwable e) {
            throw new i(e);
        }

        String ret = ((LanguageRedirectHandler) languageHandler).resolveRedirect(lang);

        return new c.c.a.g.j.b_2(false, ret);
    }
}
