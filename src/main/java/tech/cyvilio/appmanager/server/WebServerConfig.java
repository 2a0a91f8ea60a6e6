package tech.cyvilio.appmanager.server;

import android.content.Context;

import c.c.a.g.h.b_2;
import c.c.a.g.h.c_2;

import java.io.File;

public class WebServerConfig implements c_2 {
    @Override
    public void a(Context context, c_2.a_2 builder) {
        // 网页资源来自 assets 下的 web 目录
        builder.b(new c.c.a.g.k.a_2(context, "/web"));

        // 设置上传缓存目录和大小限制
        File uploadDir = context.getExternalCacheDir();

        if (uploadDir == null) {
            uploadDir = context.getCacheDir();
        }

        uploadDir.mkdirs();

        b_2.b_3 multipart = b_2.e();

        int maxFileSize = 150 * 1048576;
        multipart.e(maxFileSize);
        multipart.g(maxFileSize);

        multipart.h(10240);

        multipart.i(new File(uploadDir, "_server_upload_cache_"));

        builder.a(multipart.f());
    }
}
