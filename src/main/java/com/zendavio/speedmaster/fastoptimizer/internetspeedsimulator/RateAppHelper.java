/*
 * Asks for an app store rating after enough launches and keeps its state in the apprater shared
 * preferences. onAppLaunch counts launches, records the first launch time once, and from the 14th
 * counted launch on opens a dialog whose buttons write to the same editor. Rating or declining
 * stops all later prompts, and Later restarts the count. The constructor reads the label and
 * package name that the dialog and the store link use.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RateAppHelper {
    private Activity hostActivity;
    /**
     * Static, so each new helper overwrites the values for all instances.
     */
    private static String appLabel;
    private static String packageName;
    private AlertDialog ratingDialog;

    public RateAppHelper(Activity activity) {
        hostActivity = activity;
        appLabel = readAppLabel();
        packageName = readPackageName();
    }

    private void showRateDialog(final SharedPreferences.Editor editor) {
        // An empty package name means the lookup failed, and no dialog is shown then.
        if (packageName.equals(""))
            return;

        View messageView = hostActivity.getLayoutInflater().inflate(R.layout.ratemyapp_dialog, null);
        Button buttonAccept = (Button)messageView.findViewById(R.id.ratemyapp_dialog_accept_button);
        Button buttonLater = (Button)messageView.findViewById(R.id.ratemyapp_dialog_later_button);
        Button buttonCancel = (Button)messageView.findViewById(R.id.ratemyapp_dialog_cancel_button);
        TextView titleView = (TextView)messageView.findViewById(R.id.ratemyapp_dialog_title_textview);
        TextView textView = (TextView)messageView.findViewById(R.id.ratemyapp_dialog_info);

        titleView.setText(hostActivity.getString(R.string.califica));
        textView.setText(Html.fromHtml(hostActivity.getString(R.string.si) + " " + appLabel + hostActivity.getString(R.string.please)));

        buttonAccept.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store listing through the market scheme with this app's package
                    // name.
                    hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No app store to open; the choice is still stored and the dialog closed.
                    e.printStackTrace();
                }
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                ratingDialog.dismiss();
            }
        });

        buttonLater.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editor != null) {
                    // With the count at 0, the next launch stores 1, so the dialog returns on the
                    // 14th launch after that.
                    editor.putLong("launch_count", 0);
                    editor.apply();
                }
                ratingDialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                ratingDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setView(messageView);
        ratingDialog = builder.create();

        ratingDialog.show();
    }

    private String readPackageName() {
        String packageName = "";
        try {
            // On NameNotFoundException the result stays empty, which blocks the dialog.
            PackageInfo packInfo = hostActivity.getPackageManager().getPackageInfo(this.hostActivity.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    private String readAppLabel() {
        String strName = "";
        try {
            PackageInfo packInfo = hostActivity.getPackageManager().getPackageInfo(this.hostActivity.getPackageName(), 0);
            ApplicationInfo aInfo = packInfo.applicationInfo;
            // Any exception, such as a label resource id that cannot be resolved, leaves the label
            // empty, and the dialog still opens with an empty name.
            strName = hostActivity.getResources().getString(aInfo.labelRes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return strName;
    }

    public void onAppLaunch() {
        SharedPreferences prefs = this.hostActivity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once dontshowagain is set, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch time yet, so the current time is saved only once.
        if (date_firstLaunch == 0)
            editor.putLong("date_firstlaunch", System.currentTimeMillis());

        // Example: a stored count of 13 becomes 14 here and the dialog opens. Later launches keep
        // opening it until a button that stops it is pressed.
        if (launch_count >= 14)
            showRateDialog(editor);

        // The new count is applied even while the dialog is open, and its buttons apply their own
        // changes later through the same editor.
        editor.apply();
    }
}
