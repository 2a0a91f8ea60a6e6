package tech.cyvilio.appmanager.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import tech.cyvilio.appmanager.server.route.IndexRouter;
import tech.cyvilio.appmanager.server.route.UploadRouter;

/**
 * Found by AndServer through the asset tech.cyvilio.appmanager.andserver. Both routers belong to
 * the group "default", which AndServer applies to every server, so the group is not checked.
 */
public class AdapterRegister implements OnRegister {
    @Override
    public void onRegister(Context context, String group, Register register) {
        register.addAdapter(new IndexRouter());
        register.addAdapter(new UploadRouter());
    }
}
