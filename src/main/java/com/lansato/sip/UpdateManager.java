/*
 * Builds a POST body from UpgradeJson and sends it through the shared OkHttpClient. WRTCallback
 * delivers both outcomes on the main thread, where the server's versionCode is compared with the
 * installed one. A reply whose status is not 1 is routed into the same onFailure as network and
 * HTTP errors, so one failure toast covers all three cases.
 */
package com.lansato.sip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.URLs;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.UpgradeJson;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Asks the server for the newest app version (UpgradeJson, POST URI_APP_VER) and offers a newer one in
 * a dialog whose download button opens its URL. With showMsg it also says when the app is up to
 * date or the check failed; without it, it stays silent then.
 */
public class UpdateManager {
    private static UpdateManager updateManager;

    private UpdateManager() {
    }

    /**
     * The instance is built on the first call and holds no state of its own, so each
     * checkAppUpdate call stands alone.
     */
    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    public void checkAppUpdate(final Context context, final boolean showMsg) {
        UpgradeJson upgradeJson = new UpgradeJson();
        OkHttpRequest request = new OkHttpRequest(OkHttpRequest.POST, URLs.URL_API_HOST + URLs.URI_APP_VER, upgradeJson.getJson());
        OkHttpSingleton.getOkHttpSingleton().getClient().newCall(request.getRequest())
                .enqueue(new WRTCallback<JSONObject>(new StringParser()) {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 when "status" is missing, so a reply without it counts as
                        // a failure. Calling onFailure here also runs WRTCallback's logging
                        // through super.onFailure.
                        if (response.optInt("status") != 1) {
                            onFailure(new IOException("status " + response.optInt("status")));
                        } else if (response.optInt("versionCode") > getVersionCode(context)) {
                            showUpdateDialog(context, response.optString("versionName"),
                                    response.optString("description"), response.optString("url"));
                        } else if (showMsg) {
                            Toast.makeText(context, R.string.app_is_latest, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        super.onFailure(e);
                        if (showMsg) {
                            Toast.makeText(context, R.string.check_update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to 0 makes every positive server versionCode look newer.
            return 0;
        }
    }

    private static void showUpdateDialog(final Context context, String versionName, String description,
                                         final String url) {
        // The offer is dropped without a dialog when the activity is already finishing. A context
        // that is not an Activity skips this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.found_new_version, versionName))
                .setMessage(description)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download is left to whatever app handles the URL through
                        // ACTION_VIEW.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancle, null).show();
    }
}
