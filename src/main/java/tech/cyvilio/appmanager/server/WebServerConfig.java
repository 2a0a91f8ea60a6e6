/*
 * Configures the embedded AndServer server. Static pages are served from the web folder under
 * assets. Multipart uploads are held in a temporary subdirectory of the external cache, or of the
 * internal cache when the external cache directory is unavailable.
 */
package tech.cyvilio.appmanager.server;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Multipart;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.yanzhenjie.andserver.framework.website.AssetsWebsite;

import java.io.File;

public class WebServerConfig implements WebConfig {
    @Override
    public void onConfig(Context context, WebConfig.Delegate builder) {
        // 网页资源来自 assets 下的 web 目录
        builder.addWebsite(new AssetsWebsite(context, "/web"));

        // 设置上传缓存目录和大小限制
        File uploadDir = context.getExternalCacheDir();

        if (uploadDir == null) {
            uploadDir = context.getCacheDir();
        }

        uploadDir.mkdirs();

        Multipart.Builder multipart = Multipart.newBuilder();

        // 150 × 1048576 = 157286400 bytes (150 MiB), applied both to each single file and to all
        // files in one request together.
        int maxFileSize = 150 * 1048576;
        multipart.allFileMaxSize(maxFileSize);
        multipart.fileMaxSize(maxFileSize);

        // Parts up to 10240 bytes stay in memory, and larger ones are written to the temporary
        // directory below.
        multipart.maxInMemorySize(10240);

        multipart.uploadTempDir(new File(uploadDir, "_server_upload_cache_"));

        builder.setMultipart(multipart.build());
    }
}
