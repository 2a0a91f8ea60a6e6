/*
 * Decides where the root page goes. With no language given, it redirects to the same path with
 * lang taken from the device locale. With any language given, it forwards to index.html.
 */
package tech.cyvilio.appmanager.server.route;

import com.yanzhenjie.andserver.util.StringUtils;

import java.util.Locale;

import tech.cyvilio.appmanager.App;
import tech.cyvilio.appmanager.util.LanguageUtils;

// 语言重定向处理
public class LanguageRedirectHandler {
    public String resolveRedirect(String lang) {
        if (StringUtils.isEmpty(lang)) {
            Locale locale = LanguageUtils.getLocale(App.getAppContext());

            // Only an exact zh_CN locale counts; zh_TW or plain zh both fail equals and get
            // lang=en.
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                return "redirect:?lang=zh";
            } else {
                return "redirect:?lang=en";
            }
        }

        // Any non-empty value, recognised or not, lands here, including the second request that
        // follows the redirect above.
        return "forward:/index.html";
    }
}
