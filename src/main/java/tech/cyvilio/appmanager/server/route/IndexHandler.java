/*
 * Handles the root path. It reads the lang query parameter, turns a missing one into an empty
 * string, and asks LanguageRedirectHandler for a view name. The resulting string is wrapped as a
 * non-body ObjectView, so its redirect: or forward: prefix is treated as navigation rather than as
 * response text.
 */
package tech.cyvilio.appmanager.server.route;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.StringUtils;

public final class IndexHandler extends MappingHandler {
    /**
     * Host given by IndexRouter; it has to be a LanguageRedirectHandler, or the cast in onHandle
     * throws ClassCastException.
     */
    private Object languageHandler;

    public IndexHandler(Object self, Mapping mapping, Addition addition, boolean filter) {
        super(self, mapping, addition, null);
        languageHandler = self;
    }

    @Override
    public View onHandle(HttpRequest request, HttpResponse response) {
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

        String lang = request.getParameter("lang");

        // An absent or empty parameter becomes "", which resolveRedirect takes to mean the
        // language should come from the device locale.
        if (StringUtils.isEmpty(lang)) {
            lang = "";
        }

        try {
            // lang is already a non-null String at this point, so this call returns it unchanged.
            lang = String.valueOf(lang);
        } catch (Throwable e) {
            throw new ParamValidateException(e);
        }

        String ret = ((LanguageRedirectHandler) languageHandler).resolveRedirect(lang);

        // false means the string is a view name, for example redirect:?lang=en, rather than a body
        // to send.
        return new ObjectView(false, ret);
    }
}
