/*
 * Shows an about screen with the installed version name, plus rows that open a change log dialog,
 * the bundled license notices, or the privacy policy page in WebViewActivity.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albert.whatsmock.free.R;
import com.norvador.whatsmock.fragment.ChangeLogDialog;

import de.psdev.licensesdialog.LicensesDialog;

public class AppInfoActivity extends BaseAdActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        findViewById(R.id.llLicences).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvAppInfo).setOnClickListener(this);
        findViewById(R.id.llPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.llChangelog).setOnClickListener(this);

        TextView versionText = findViewById(R.id.tvVersion);
        try {
            // The version name is read from the PackageManager; if that fails, the label keeps its
            // layout text.
            versionText.setText("version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ibBack:
            // Tapping the title closes the screen, just like the back button.
            case R.id.tvAppInfo:
                finish();
                break;
            case R.id.llChangelog:
                showChangeLog();
                break;
            case R.id.llPrivacyPolicy:
                loadPrivacyPolicy();
                break;
            case R.id.llLicences:
                showLicences();
                break;
        }
    }

    private void showChangeLog() {

        ChangeLogDialog changeLogDialog = new ChangeLogDialog();
        changeLogDialog.show(getSupportFragmentManager(), ChangeLogDialog.class.getSimpleName());
    }

    public void showLicences() {
        // Notices come from the raw resource license_info, with the library's own license added to
        // the list.
        new LicensesDialog.Builder(this)
                .setNotices(R.raw.license_info)
                .setIncludeOwnLicense(true)
                .build()
                .show();
    }

    private void loadPrivacyPolicy() {
        // WebViewActivity receives the page address under "URL" and the page title under "TITLE".
        Intent webViewIntent = new Intent(AppInfoActivity.this, WebViewActivity.class);
        webViewIntent.putExtra("URL", "https://privacy-policy.example/");
        webViewIntent.putExtra("TITLE", "Privacy Policy");
        startActivity(webViewIntent);
    }
}
