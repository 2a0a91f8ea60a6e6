package tech.cyvilio.appmanager.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import tech.cyvilio.appmanager.R;

public class MarketUtils {

    /**
     * Opens appPackage's page in the store app marketPackage; tells the user when that store is
     * not installed.
     */
    public static void openMarket(Context context, String marketPackage, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.tip_market_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
