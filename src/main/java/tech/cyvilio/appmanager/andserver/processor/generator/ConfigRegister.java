package tech.cyvilio.appmanager.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.framework.website.Website;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import tech.cyvilio.appmanager.server.WebServerConfig;

/**
 * Applies WebServerConfig (group "default", used for every server): its websites become adapters
 * and its multipart settings go to the server.
 */
public class ConfigRegister implements OnRegister {
    @Override
    public void onRegister(Context context, String group, Register register) {
        Delegate delegate = Delegate.newInstance();
        new WebServerConfig().onConfig(context, delegate);
        for (Website website : delegate.getWebsites()) {
            register.addAdapter(website);
        }
        register.setMultipart(delegate.getMultipart());
    }
}
