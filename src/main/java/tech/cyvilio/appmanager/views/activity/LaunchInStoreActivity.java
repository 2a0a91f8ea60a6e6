/*
 * Opens a chosen app store at a package name the user can edit. launch() passes the name as the
 * "package_name" extra, and onCreate fills the text field with it. Each store button hands
 * MarketUtils that store's package plus whatever the field holds at click time. Nine buttons are
 * wired to handlers, but initViews hides eight of them, leaving only huaweiButton visible.
 */
package tech.cyvilio.appmanager.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.base.BaseActivity;
import tech.cyvilio.appmanager.util.MarketUtils;

public class LaunchInStoreActivity extends BaseActivity {

    private EditText packageNameEdit;
    private Button googlePlayButton;
    private Button coolapkButton;
    private Button xiaomiButton;
    private Button huaweiButton;
    private Button meizuButton;
    private Button leyuanButton;
    private Button yingyonghuiButton;
    private Button tencentButton;
    private Button wandoujiaButton;
    private Toolbar toolbar;

    private String readPackageName() {
        // Read at click time, so edits made after the screen opens are used; empty text is passed
        // on as it is.
        return packageNameEdit.getText().toString();
    }

    private void fillPackageName() {
        Intent intent = getIntent();
        // Null when the extra is absent, and the field is then left empty.
        String packageName = intent.getStringExtra("package_name");
        packageNameEdit.setText(packageName);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        packageNameEdit = findViewById(R.id.et_package_name);
        googlePlayButton = findViewById(R.id.btn_google_play);
        coolapkButton = findViewById(R.id.btn_coolapk);
        xiaomiButton = findViewById(R.id.btn_xiaomi);
        huaweiButton = findViewById(R.id.btn_huawei);
        meizuButton = findViewById(R.id.btn_meizu);
        leyuanButton = findViewById(R.id.btn_leyuan);
        yingyonghuiButton = findViewById(R.id.btn_yingyonghui);
        tencentButton = findViewById(R.id.btn_tencent);
        wandoujiaButton = findViewById(R.id.btn_wandoujia);
        // The hidden buttons still get their listeners below, so showing one again needs only a
        // visibility change.
        googlePlayButton.setVisibility(View.GONE);
        coolapkButton.setVisibility(View.GONE);
        xiaomiButton.setVisibility(View.GONE);
        meizuButton.setVisibility(View.GONE);
        leyuanButton.setVisibility(View.GONE);
        yingyonghuiButton.setVisibility(View.GONE);
        tencentButton.setVisibility(View.GONE);
        wandoujiaButton.setVisibility(View.GONE);

        // The handlers differ only in the store package they pass to MarketUtils.openMarket; none
        // of them needs the clicked view.
        googlePlayButton.setOnClickListener(this::openGooglePlay);
        coolapkButton.setOnClickListener(this::openCoolApk);
        xiaomiButton.setOnClickListener(this::openXiaomiStore);
        huaweiButton.setOnClickListener(this::openHuaweiStore);
        meizuButton.setOnClickListener(this::openMeizuStore);
        leyuanButton.setOnClickListener(this::openLeyuanStore);
        yingyonghuiButton.setOnClickListener(this::openYingyonghuiStore);
        tencentButton.setOnClickListener(this::openTencentStore);
        wandoujiaButton.setOnClickListener(this::openWandoujiaStore);
    }

    private void openGooglePlay(View view) {
        // The first argument is the store app's package; the second is the app to show in it.
        MarketUtils.openMarket(this, "com.android.vending", readPackageName());
    }

    private void openCoolApk(View view) {
        MarketUtils.openMarket(this, "com.coolapk.market", readPackageName());
    }

    private void openXiaomiStore(View view) {
        MarketUtils.openMarket(this, "com.xiaomi.market", readPackageName());
    }

    /**
     * The only store button left visible.
     */
    private void openHuaweiStore(View view) {
        MarketUtils.openMarket(this, "com.huawei.appmarket", readPackageName());
    }

    private void openMeizuStore(View view) {
        MarketUtils.openMarket(this, "com.meizu.mstore", readPackageName());
    }

    private void openLeyuanStore(View view) {
        MarketUtils.openMarket(this, "cn.com.shouji.market", readPackageName());
    }

    private void openYingyonghuiStore(View view) {
        MarketUtils.openMarket(this, "com.yingyonghui.market", readPackageName());
    }

    private void openTencentStore(View view) {
        MarketUtils.openMarket(this, "com.tencent.android.qqdownloader", readPackageName());
    }

    private void openWandoujiaStore(View view) {
        MarketUtils.openMarket(this, "com.wandoujia.phoenix2", readPackageName());
    }

    /**
     * The name given here is only the initial text; the user can change it before choosing a
     * store.
     */
    public static void launch(Context context, String packageName) {
        Intent intent = new Intent(context, LaunchInStoreActivity.class);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_in_store);
        initViews();
        // Must run after initViews, which assigns packageNameEdit.
        fillPackageName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
