package com.alpha.couple.zipper.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alpha.couple.zipper.activity.ZipLockActivity;
import com.alpha.couple.zipper.utils.PrefUtils;

/**
 * Runs while the lock is on: each time the screen turns off it starts ZipLockActivity, unless one is
 * up already, and it broadcasts each change of the call state as "broadCastName" with the int extra
 * "call_state", which ZipLockActivity listens for; both sides require the app's own signature
 * permission, so no other app can send it or read it.
 */
@SuppressWarnings("deprecation")
public class LockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PrefUtils.getPref(context, "is_lockactivity", false)) {
                startActivity(new Intent(context, ZipLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            sendBroadcast(new Intent("broadCastName").putExtra("call_state", state), "com.alpha.couple.zipper.permission.CALL_STATE");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        telephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        telephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }
}
