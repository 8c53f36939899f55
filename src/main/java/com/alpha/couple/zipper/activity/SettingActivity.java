/*
 * Settings screen for a lock screen feature. A switch turns the lock on or off through the
 * "is_lock" preference and by starting or stopping LockScreenService, and rows open picker dialogs
 * or other screens. Turning the lock on or setting a new password waits for the permission result
 * with code 300 and then also needs the draw-over-other-apps permission. getPreference copies the
 * stored lock state back onto the switch after each change and on resume, and erases the password
 * whenever the lock is off. Back press deletes a temporary photo and shows an exit dialog that
 * lists more apps.
 */
package com.alpha.couple.zipper.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.adapter.AppAdListAdapter;
import com.alpha.couple.zipper.adapter.ImageListAdapter;
import com.alpha.couple.zipper.service.LockScreenService;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.MoreAppsTask;
import com.alpha.couple.zipper.utils.PrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.rey.material.widget.Switch;

import java.io.File;

@SuppressWarnings("deprecation")
public class SettingActivity extends RuntimePermissionsActivity {

    private final static String TAG = "SettingActivity_";

    /**
     * Set to 1 when the lock is enabled from a granted permission and to 0 when disabling is
     * confirmed. The switch's off branch asks for confirmation only while this is nonzero, and
     * each new activity instance starts at 0.
     */
    int isLockSet = 0;
    private AdView mAdView;
    private Switch sw_lock;
    private LinearLayout ll_SetWall, ll_SetZipper, ll_SetPendent, ll_SetPassword, ll_SetPhotos;
    /**
     * A value of 1 marks the pending 300 request as coming from the password row rather than the
     * lock switch. It is reset as soon as that request is answered, so a refused permission does
     * not turn a later lock switch tap or Photos request into a password request.
     */
    private int isCskPass = 0;

    /**
     * Shows a grid of thumbnails and stores the tapped image in a preference. Type 1 is zipper
     * ("zipperIMG") and type 2 is pendant ("pendentIMG"). Any other type leaves the grid without
     * an adapter. For example, with type 1 a tap at position 3 stores arrZipperMain[3]. Failures
     * while building the dialog are only logged.
     */
    private void dlg_Set_Image(final int type) {
        try {
            final Dialog dialog = new Dialog(SettingActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dlg_images_list);

            GridView listView = (GridView) dialog.findViewById(R.id.listViewLocal);
            if (type == 1) {
                listView.setAdapter(new ImageListAdapter(SettingActivity.this, AppUtils.arrZipper));
            } else if (type == 2) {
                listView.setAdapter(new ImageListAdapter(SettingActivity.this, AppUtils.arrPendant));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (type == 1) {
                        // position comes from arrZipper or arrPendant but indexes the matching
                        // Main array. Each pair must keep the same length and order.
                        PrefUtils.setPref(getApplicationContext(), "zipperIMG", AppUtils.arrZipperMain[position]);
                    } else if (type == 2) {
                        PrefUtils.setPref(getApplicationContext(), "pendentIMG", AppUtils.arrPendantMain[position]);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Below API 23 this returns true without asking. On API 23 and above it checks
     * canDrawOverlays, and if that is false it shows a prompt and returns false at once. The
     * caller's action is then dropped, so the user must retry after granting the permission in
     * system settings.
     */
    private boolean isHaveSystemPermission() {
        boolean isHavaSystemPer = true;
        if (Build.VERSION.SDK_INT >= 23)
            isHavaSystemPer = Settings.canDrawOverlays(this);
        if (!isHavaSystemPer) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.can_draw_alert));
            builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= 23) {
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                    }
                    startActivity(intent);
                }
            });
            builder.show();
            isHavaSystemPer = false;
        }
        return isHavaSystemPer;
    }

    /**
     * The DISABLE button clears isLockSet and the stored flag, then getPreference unchecks the
     * switch and erases the password, then the service stops. CANCEL calls getPreference, which
     * puts the switch back to checked because the preference is still true.
     */
    final void setDisableLockDialog(String message) {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(message);
            alert.setMessage("Are you sure about disable lock screen?");
            alert.setPositiveButton("DISABLE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    isLockSet = 0;
                    PrefUtils.setPref(SettingActivity.this, "is_lock", false);
                    getPreference();
                    stopService();
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    getPreference();
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only when a keypad password exists. REMOVE erases it and CHANGE opens
     * PasswordActivity to set a new one.
     */
    private void setDisablePasswordDialog() {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Password");
            alert.setMessage("Change or Remove Password");
            alert.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.erasePassword(SettingActivity.this);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("CHANGE", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    final Intent dPassIntent = new Intent(SettingActivity.this, PasswordActivity.class);
                    startActivity(dPassIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setTextColor(getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving the app. The Yes button sends a VIEW intent for the given url, which is
     * either the more-apps link or a store details link built from an exit-dialog row.
     */
    final void setPlayDialog(final String url, String title, String message) {
        try {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(viewIntent);
                    dialog.dismiss();
                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the switch equal to the stored flag. Because the password is erased whenever the flag
     * is false, a password survives only while the lock is enabled.
     */
    public void getPreference() {
        try {
            sw_lock.setChecked(PrefUtils.getPref(SettingActivity.this, "is_lock", false));
            if (PrefUtils.getPref(this, "is_lock", false) == false) {
                // remove password
                AppUtils.erasePassword(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * The temporary photo lives on external storage when it is mounted, otherwise in the internal
     * files directory, and it is deleted from there. The activity does not finish here; only the
     * exit dialog's Exit button finishes it.
     */
    @Override
    public void onBackPressed() {
        File f;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            f = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            f = new File(getFilesDir(), "temp_photo.jpg");

        if (f.exists()) {
            f.delete();
        }
        showCustomDialog();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
        // Ads run only when the showAds resource is true. The banner is hidden without a network,
        // but a load is still requested either way.
        if (getResources().getBoolean(R.bool.showAds)) {
            try {
                mAdView = (AdView) findViewById(R.id.adView_banner);
                AdRequest adRequest = new AdRequest.Builder().build();
                if (AppUtils.isNetworkAvailable(this))
                    mAdView.setVisibility(View.VISIBLE);
                else
                    mAdView.setVisibility(View.GONE);

                mAdView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The more-apps task runs only with a network. The exit dialog fills its list only when
        // AppUtils.apps is non-null.
        if (AppUtils.isNetworkAvailable(this)) {
            new MoreAppsTask().execute();
        }
        // set lock key binding
        sw_lock = (Switch) findViewById(R.id.switch_lock);
        // Set wall
        findViewById(R.id.ll_wall);
        // Set Zipper
        findViewById(R.id.ll_zipper);
        // Set Pendtant
        findViewById(R.id.ll_pendent);
        // Set Password
        findViewById(R.id.ll_password);
        // Set Pictures
        findViewById(R.id.ll_Photos);

        //noinspection deprecation
        sw_lock.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Checking the switch enables nothing by itself; enabling happens in
                // onPermissionsGranted. Unchecking shows the confirmation only when isLockSet is
                // nonzero.
                if (checked) {
                    startPhoneStateCheck();
                } else {
                    if (isLockSet != 0) {
                        setDisableLockDialog("Disable " + getString(R.string.app_name));
                    }
                }
                // This snaps the switch back to the stored flag straight after the tap. For
                // example, turning it on without overlay permission leaves "is_lock" false, so the
                // switch goes back to off.
                getPreference();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Routes row taps by view id. Any exception is logged and the tap is ignored.
     */
    public void onMainClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_wall:
                    final Intent bSetIntent = new Intent(SettingActivity.this, BackgroundActivity.class);
                    startActivity(bSetIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
                    break;
                case R.id.ll_zipper:
                    dlg_Set_Image(1);
                    break;
                case R.id.ll_pendent:
                    dlg_Set_Image(2);
                    break;
                case R.id.ll_password:
                    // An empty "is_Keypad" value means no password is set. That case goes through
                    // the permission check with isCskPass set, so the result opens
                    // PasswordActivity; otherwise the change or remove dialog is shown.
                    String sPass = PrefUtils.getPref(getApplicationContext(), "is_Keypad", "");
                    if (sPass.length() == 0) {
                        isCskPass = 1;
                        startPhoneStateCheck();
                    } else {
                        setDisablePasswordDialog();
                    }
                    break;
                case R.id.ll_Photos:
                    startGallaryCheck();
                    break;
                case R.id.other:
                    startActivity(new Intent(SettingActivity.this, OtherSettingActivity.class));
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode) {
        // Clearing the flag here keeps a refused password request from changing how the next 300
        // or 200 result is handled.
        if (requestCode == 300) {
            isCskPass = 0;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Result 300 serves two callers, and isCskPass tells them apart: 1 means the password row,
        // 0 means the lock switch.
        if (requestCode == 300) {
            if (isCskPass == 1) {
                isCskPass = 0;
                if (isHaveSystemPermission()) {
                    final Intent cPassIntent = new Intent(SettingActivity.this, PasswordActivity.class);
                    startActivity(cPassIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
                }
            } else {
                // Enabling also needs overlay permission. The toast appears only when the flag was
                // not already true, so a repeat grant while the lock is on stays silent, but the
                // service is started again each time.
                if (isHaveSystemPermission()) {
                    isLockSet = 1;
                    if (PrefUtils.getPref(SettingActivity.this, "is_lock", false) != true) {
                        Toast.makeText(SettingActivity.this, "Lock Screen Activated!", Toast.LENGTH_SHORT).show();
                    }
                    PrefUtils.setPref(SettingActivity.this, "is_lock", true);
                    startService();
                    getPreference();
                }
            }
        }
        // Result 200 opens DualPhotoActivity after the overlay check. The isCskPass guard blocks
        // it only while a password request is still waiting for its answer.
        if (requestCode == 200 && isCskPass != 1) {
            if (isHaveSystemPermission()) {
                final Intent photosIntent = new Intent(SettingActivity.this, DualPhotoActivity.class);
                startActivity(photosIntent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_stay);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner paused in onPause runs again; mAdView is null when ads are off.
        if (mAdView != null) {
            mAdView.resume();
        }
        // The preference may have changed while another screen was in front, for example after
        // DISABLE or a password removal, so the switch is re-synced here.
        getPreference();
    }

    public void showCustomDialog() {
        final Dialog dialog = new Dialog(this, R.style.myDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is inflated separately so its list and buttons can be wired before
        // setContentView.
        final View dView = LayoutInflater.from(this).inflate(R.layout.dlg_exit_screen, null);

        // More apps list
        ListView lvData = (ListView) dView.findViewById(R.id.lv_more_apps);
        // Set apps list
        if (AppUtils.apps != null)
            lvData.setAdapter(new AppAdListAdapter(SettingActivity.this, AppUtils.apps));
        // Dialog buttons
        final TextView btnExit = (TextView) dView.findViewById(R.id.btn_exit);
        final TextView btnCancel = (TextView) dView.findViewById(R.id.btn_cancel);
        final TextView btnMoreApps = (TextView) dView.findViewById(R.id.btn_more_apps);
        // OnClick
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_exit:
                        dialog.dismiss();
                        finish();
                        break;
                    case R.id.btn_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.btn_more_apps:
                        setPlayDialog(AppUtils.MORE_APPS_LINK, "More Apps", "Do you want to redirect to our other apps?");
                        break;
                    default:
                        break;
                }
            }
        };

        btnExit.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);
        btnMoreApps.setOnClickListener(onClickListener);
        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The package id and the app name are read back from the tapped row's text views.
                // An id shown as "a.b.c" gives a store details URL ending in "?id=a.b.c", and the
                // name becomes the confirmation dialog's title.
                TextView tv_app_id = (TextView) view.findViewById(R.id.tv_app_id);
                TextView tv_app_text = (TextView) view.findViewById(R.id.tv_app_text);

                final String url = "https://play.google.com/store/apps/details?id=" + tv_app_id.getText().toString();
                setPlayDialog(url, tv_app_text.getText().toString(), "Do you want to redirect to this app?");
            }
        });

        dialog.setContentView(dView);
        dialog.show();
    }

    /**
     * These no-argument helpers call the one-argument Context methods with an Intent, so they do
     * not call themselves.
     */
    public void startService() {
        startService(new Intent(SettingActivity.this, LockScreenService.class));
    }

    public void stopService() {
        stopService(new Intent(SettingActivity.this, LockScreenService.class));
    }

}
