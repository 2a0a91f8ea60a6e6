/*
 * Saves an uploaded APK into the app's cache directory and hands it to PackageUtils for
 * installation. The outcome comes back as a small JSON string: code 200 on success, or code 500
 * with the quoted exception message when installation throws.
 */
package tech.cyvilio.appmanager.server.route;

import com.yanzhenjie.andserver.http.multipart.MultipartFile;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import tech.cyvilio.appmanager.App;
import tech.cyvilio.appmanager.util.PackageUtils;

public class ApkUploadProcessor {
    // 处理APK上传
    String processApk(MultipartFile part) throws IOException {
        File uploadDir = App.getAppContext().getExternalCacheDir();

        if (uploadDir == null) {
            uploadDir = App.getAppContext().getCacheDir();
        }

        // 只取文件名，防止路径穿越
        File toFile = new File(uploadDir, new File(part.getFilename()).getName());

        // Unlike installation errors, an IOException from this copy is not turned into JSON and
        // propagates to the caller.
        part.transferTo(toFile);

        try {
            PackageUtils.installApk(toFile);
        } catch (Exception e) {
            // quote escapes the message, so quotes or backslashes in it keep the JSON valid.
            return "{ \"code\": 500, \"msg\": " + JSONObject.quote(e.getMessage()) + " }";
        }

        return "{ \"code\": 200 }";
    }
}
