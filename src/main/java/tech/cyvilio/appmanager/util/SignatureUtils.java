/*
 * Hashes a package's signing certificate with MD5, SHA-1 or SHA-256 and renders the digest as hex.
 * The three public methods differ only in the algorithm name they pass to the shared digest step.
 * An unknown package raises NameNotFoundException from the package manager.
 */
package tech.cyvilio.appmanager.util;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a package's first signing certificate, as upper-case hex without separators.
 */
public class SignatureUtils {

    public static String md5(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        return digest(pm, packageName, "MD5");
    }

    public static String sha1(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        return digest(pm, packageName, "SHA-1");
    }

    public static String sha256(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        return digest(pm, packageName, "SHA-256");
    }

    /**
     * An empty string when the package carries no signature.
     */
    private static String digest(PackageManager pm, String packageName, String algorithm) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // Only the first certificate is hashed; any further signers are ignored.
        Signature[] signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        // A digest is 16, 20 or 32 bytes, giving 32, 40 or 64 hex characters.
        byte[] hash = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
        StringBuilder builder = new StringBuilder();
        for (byte b : hash) {
            // %02X on a byte gives its unsigned value in two digits, so -1 becomes "FF" and 10
            // becomes "0A".
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
