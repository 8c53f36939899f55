/*
 * Base for activities that need a runtime permission. Each start method requests one permission
 * under a fixed request code, and the subclass learns the outcome through the two callbacks,
 * telling them apart by that code.
 */
package com.alpha.couple.zipper.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for a runtime permission under a request code and hands the answer to the subclass: at once
 * when the permission is already held, else when the user has answered.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void startPhoneStateCheck() {
        // Request code 300 comes back in the callbacks for the phone-state permission; 200 below
        // is the storage one.
        requestPermission(Manifest.permission.READ_PHONE_STATE, 300);
    }

    public void startGallaryCheck() {
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 200);
    }

    private void requestPermission(String permission, int requestCode) {
        // When the permission is already granted, no dialog appears and the grant callback runs
        // synchronously, inside the start call.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since each request carries a single permission. An empty
        // array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
