/*
 * Drives the lock screen and its service under Robolectric. ZipLockActivity shows its content in a
 * separate window added through the WindowManager, so the helpers find that window and look views
 * up in it rather than in the activity. Each test sets preferences, opens the lock and acts on it
 * with touches, key clicks or broadcasts. It then checks whether the activity finished, the window
 * went away and "is_lockactivity" was reset. Preferences set earlier in a test still hold at a
 * later open().
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.couple.zipper.activity.ZipLockActivity;
import com.alpha.couple.zipper.service.LockScreenService;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Ordered by digit, so KEYS[d] is the key for d; type() depends on this order.
     */
    private static final int[] KEYS = {R.id.btn_keypad_0, R.id.btn_keypad_1, R.id.btn_keypad_2, R.id.btn_keypad_3,
            R.id.btn_keypad_4, R.id.btn_keypad_5, R.id.btn_keypad_6, R.id.btn_keypad_7, R.id.btn_keypad_8, R.id.btn_keypad_9};
    /**
     * The service names this permission when it sends, as one a receiver must hold. The test
     * receiver names it as one the sender must hold.
     */
    private static final String CALL_STATE = "com.alpha.couple.zipper.permission.CALL_STATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private ZipLockActivity activity;
    private View overlay;

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view currently added to the window manager. A removed view drops
        // out of this list, which assertClosed relies on.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void open() {
        activity = Robolectric.buildActivity(ZipLockActivity.class).setup().get();
        for (View window : windows()) {
            // The window holding the zipper view is the lock overlay; if several match, the last
            // one in the list wins.
            if (window.findViewById(R.id.imageViewZipper) != null) {
                overlay = window;
            }
        }
        // Opening must raise the flag that keeps the service from starting a second lock screen.
        assertTrue(PrefUtils.getPref(app, "is_lockactivity", false));
    }

    private <T extends View> T find(int id) {
        return overlay.findViewById(id);
    }

    private void assertClosed() {
        // Checks all three effects of closing together: the activity finishes, its overlay window
        // is removed and the flag is cleared, so the next screen-off may open a new lock.
        assertTrue(activity.isFinishing());
        assertFalse(windows().contains(overlay));
        assertFalse(PrefUtils.getPref(app, "is_lockactivity", true));
    }

    /** Drags the zipper down from (x, y): its pull tab is at the top middle, its pendant 200 px down. */
    private void unzip(int x, int y, int by) {
        Touch.drag(find(R.id.imageViewZipper), x, y, by);
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps a character to its index, so only the characters 0 to 9 are valid
            // here.
            find(KEYS[digit - '0']).performClick();
        }
    }

    private int backgroundPixel(int x) {
        // Reads the pixel at (x, 300) of the bitmap behind the background view; the tests sample x
        // = 80 for the left photo and x = 240 for the right.
        return ((BitmapDrawable) ((ImageView) find(R.id.imageViewBackground)).getDrawable()).getBitmap().getPixel(x, 300);
    }

    /**
     * Builds a 60×80 single-colour JPEG and returns it as Base64, the same form in which
     * DualPhotoActivity stores its photos.
     */
    private static String photo(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }

    @Test
    public void serviceStartsTheLockScreenAndRelaysTheCallState() {
        // Granting the phone-state permission lets the service register its call-state listener.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it is idled before checking what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZipLockActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a service, outside any activity task, which is why the new-task
        // flag is checked.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the flag set, as it is while a lock screen is up, a screen-off starts nothing.
        PrefUtils.setPref(app, "is_lockactivity", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        List<Integer> states = new ArrayList<>();
        // The receiver is registered requiring the app's permission of the sender, and the
        // service's broadcast is still expected to reach it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("call_state", -1));
            }
        }, new IntentFilter("broadCastName"), CALL_STATE, null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        // The single change of call state must produce exactly one broadcast, carrying the ringing
        // state.
        assertEquals(Collections.singletonList(TelephonyManager.CALL_STATE_RINGING), states);

        // After destroy, a screen-off starts nothing and a call-state change adds no state. Both
        // checks show that the receiver and the listener were removed.
        service.destroy();
        PrefUtils.setPref(app, "is_lockactivity", false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, states.size());
    }

    @Test
    public void showsTheWallpaperOrThePhotosAndTheNames() throws Exception {
        PrefUtils.setPref(app, "BIT_FOR_VIEW", photo(0xFF0000));
        PrefUtils.setPref(app, "BIT_FOR_VIEW2", photo(0x0000FF));
        PrefUtils.setPref(app, "is_photo_dual", true);
        open();
        // JPEG is lossy, so the photos are checked by channel threshold: red above 200 on the left
        // and blue above 200 on the right.
        assertTrue(Color.red(backgroundPixel(80)) > 200 && Color.blue(backgroundPixel(240)) > 200);
        // With two photos and no names enabled, the names row is hidden; without the transparent
        // option, imgLockForTrans is shown.
        assertEquals(View.GONE, find(R.id.linNames).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.imgLockForTrans).getVisibility());

        // The second open switches to wallpaper index 1 and turns on names, a font and the
        // transparent option.
        PrefUtils.setPref(app, "backgroundIMG", AppUtils.arrPics[1]);
        PrefUtils.setPref(app, "is_photo_dual", false);
        PrefUtils.setPref(app, "is_names", true);
        PrefUtils.setPref(app, "name_one", "Tom");
        PrefUtils.setPref(app, "font", AppUtils.arrFonts[1]);
        PrefUtils.setPref(app, "is_transparent", true);
        open();
        assertEquals(0xFF1565C0, backgroundPixel(80));
        assertEquals(View.VISIBLE, find(R.id.linNames).getVisibility());
        // Only name_one is set, so only the first name is checked.
        assertEquals("Tom", ((TextView) find(R.id.txtNameOne)).getText().toString());
        // Turning the transparent option on hides imgLockForTrans.
        assertEquals(View.GONE, find(R.id.imgLockForTrans).getVisibility());
        // The clock must read as two digits, a colon and two digits, for example 09:05.
        assertTrue(((TextView) find(R.id.textViewShowTime)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void unzipClosesWithoutPinAndAsksForOneWhenSet() {
        open();
        // A drag started off to the side at x = 20 leaves the lock up, and so does one of only 300
        // px from the pendant. A drag of 360 px from the pull tab unzips it.
        unzip(20, 200, 400);
        unzip(160, 200, 300);
        assertFalse(activity.isFinishing());
        unzip(160, 40, 360);
        assertClosed();

        // With a PIN stored, a full unzip no longer closes the lock; instead the keypad view
        // replaces the zipper view.
        PrefUtils.setPref(app, "is_Keypad", "1234");
        open();
        unzip(160, 200, 360);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, find(R.id.relViewPassword).getVisibility());
        assertEquals(View.GONE, find(R.id.relViewZipper).getVisibility());
    }

    @Test
    public void pinUnlocksAndAWrongOneClears() {
        PrefUtils.setPref(app, "is_Keypad", "1234");
        open();
        unzip(160, 200, 360);
        // A wrong four-digit PIN clears the entry, which shows as the first dot returning to its
        // empty drawable.
        type("1243");
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.ic_round, shadowOf(((ImageView) find(R.id.imgRound_1)).getBackground()).getCreatedFromResId());
        type("12");
        // C drops the two digits typed so far, so the following 1234 counts as a fresh entry and
        // unlocks.
        find(R.id.btn_keypad_c).performClick();
        type("1234");
        assertClosed();
    }

    private static void callState(Context sender, int state) {
        // The broadcast is sent without a permission, so only the sender context decides whether
        // the lock screen's receiver accepts it.
        sender.sendBroadcast(new Intent("broadCastName").putExtra("call_state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallFromThisAppAloneCloses() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // A second installed package gives a context whose broadcasts come from outside this app.
        shadowOf(app.getPackageManager()).installPackage(other);
        open();
        // An idle state from the app itself does not close the lock. Only ringing closes it, and
        // only when the app itself sends it.
        callState(app, TelephonyManager.CALL_STATE_IDLE);
        callState(app.createPackageContext("com.example.other", 0), TelephonyManager.CALL_STATE_RINGING);
        assertFalse(activity.isFinishing());
        callState(app, TelephonyManager.CALL_STATE_RINGING);
        assertClosed();
    }

    @Test
    public void failedSetupShowsNoOverlay() {
        // 0 is never a valid resource id, so the background cannot load and setup fails.
        PrefUtils.setPref(app, "backgroundIMG", 0);
        activity = Robolectric.buildActivity(ZipLockActivity.class).setup().get();
        // A failed setup must finish the activity, leave no overlay window and clear the flag, so
        // the service can try again at the next screen-off.
        assertTrue(activity.isFinishing());
        for (View window : windows()) {
            assertNull(window.findViewById(R.id.imageViewZipper));
        }
        assertFalse(PrefUtils.getPref(app, "is_lockactivity", true));
    }

    @Test
    public void focusLostToRecentsTogglesThem() {
        open();
        ActivityManager.RunningTaskInfo recents = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is the system recents screen makes the lock react when
        // it loses focus.
        recents.topActivity = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(recents));
        activity.onWindowFocusChanged(false);
        // The lock posts its reaction with a delay, so the looper is advanced 250 ms before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("com.android.systemui.recent.action.TOGGLE_RECENTS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
