/*
 * Shows the About screen, with a title bar whose left button closes it. It also displays the
 * installed version name from the package manager and offers a row that asks UpdateManager to
 * check for a newer version.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.UpdateManager;
import com.lansato.sip.view.TitleBarView;

/**
 * About: the app's name and version, and a row that checks for an update.
 */
public class AboutAcvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.row_about);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Reads this app's own package info; the version string fills the about_version format
            // resource.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version view keeps whatever text the layout gives it.
            e.printStackTrace();
        }
        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the shared UpdateManager instance, passing this activity and true.
                UpdateManager.getUpdateManager().checkAppUpdate(AboutAcvity.this, true);
            }
        });
    }
}
