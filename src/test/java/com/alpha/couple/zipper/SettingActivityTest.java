/*
 * Exercises the settings screen under Robolectric: the lock switch and its permission path, the
 * PIN row dialogs, the zipper and pendant grids, the other-settings row and the exit dialog.
 * Switch taps go through Touch, so they pass through the view's own touch dispatch. After a dialog
 * button is pressed, the main looper is idled so work posted by the click runs before the
 * assertions. Shared static state is reset around each test: setUp clears AppUtils.apps and
 * tearDown restores MoreAppsTask.feedUrl. That URL has to be restored because one test points it
 * at a local HTTP server.
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alpha.couple.zipper.activity.OtherSettingActivity;
import com.alpha.couple.zipper.activity.PasswordActivity;
import com.alpha.couple.zipper.activity.SettingActivity;
import com.alpha.couple.zipper.service.LockScreenService;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.MoreAppsTask;
import com.alpha.couple.zipper.utils.PrefUtils;
import com.rey.material.widget.Switch;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captures the feed address when the test instance is created, so tearDown can put it back
     * after a test changes it.
     */
    private final String feedUrl = MoreAppsTask.feedUrl;
    private SettingActivity activity;
    private Switch lockSwitch;

    @Before
    public void setUp() {
        // By default every permission and overlay drawing are granted; tests that need a refusal
        // undo these before calling open().
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Cleared so that a list loaded by an earlier test cannot satisfy the feed assertions.
        AppUtils.apps = null;
    }

    @After
    public void tearDown() {
        MoreAppsTask.feedUrl = feedUrl;
    }

    /**
     * Builds and starts a fresh SettingActivity; tests call it only after arranging permissions
     * and preferences, so creation sees that state.
     */
    private void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        lockSwitch = activity.findViewById(R.id.switch_lock);
    }

    /**
     * Casts to the support-library AlertDialog; if the latest dialog is of another type this
     * throws ClassCastException.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the tasks the click queued on the main looper, such as a dismissal or a started
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void lockTurnsOn() {
        open();
        // With both grants in place, one tap turns the lock on, shows the toast and starts
        // LockScreenService.
        Touch.tap(lockSwitch);

        assertTrue(PrefUtils.getPref(app, "is_lock", false));
        assertTrue(lockSwitch.isChecked());
        assertEquals("Lock Screen Activated!", ShadowToast.getTextOfLatestToast());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lockWaitsForPhoneStateAndOverlayPermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        open();
        Touch.tap(lockSwitch);
        // With phone state denied, the tap requests it with code 300. A denied result shows no
        // dialog. A granted result moves on to the overlay alert, whose positive button opens the
        // overlay permission settings while the lock stays off.
        assertEquals(300, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        assertFalse(PrefUtils.getPref(app, "is_lock", false));
        assertFalse(lockSwitch.isChecked());
    }

    @Test
    public void refusedPasswordRequestLeavesTheSwitchToTheLock() {
        // With overlay drawing denied, the password row shows an alert; refusing it, then allowing
        // overlay, lets a switch tap turn the lock on and start no PIN screen.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        activity.findViewById(R.id.ll_password).performClick();
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        ShadowSettings.setCanDrawOverlays(true);
        Touch.tap(lockSwitch);
        assertNull(nextStarted());
        assertTrue(PrefUtils.getPref(app, "is_lock", false));
    }

    @Test
    public void lockTurnsOffOnDisableAndStaysOnCancel() {
        open();
        PrefUtils.setPref(app, "is_Keypad", "1234");
        // The first tap turns the lock on and the second asks through a Disable dialog. Cancelling
        // keeps the switch and lock on. Confirming turns both off, empties the stored PIN and
        // stops LockScreenService.
        Touch.tap(lockSwitch);
        Touch.tap(lockSwitch);
        AlertDialog dialog = latestAlert();
        assertEquals("Disable " + activity.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(lockSwitch.isChecked());
        assertTrue(PrefUtils.getPref(app, "is_lock", false));

        Touch.tap(lockSwitch);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(lockSwitch.isChecked());
        assertFalse(PrefUtils.getPref(app, "is_lock", false));
        assertEquals("", PrefUtils.getPref(app, "is_Keypad", ""));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Clicks a settings row that opens a grid dialog, clicks the item at the given position, and
     * asserts that the click dismissed the dialog.
     */
    private void pickFromGrid(int row, int position) {
        activity.findViewById(row).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.listViewLocal);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zipperPick() {
        open();
        pickFromGrid(R.id.ll_zipper, 2);
        // Position 2 of the zipper grid stores the resource id at arrZipperMain[2].
        assertEquals(AppUtils.arrZipperMain[2], PrefUtils.getPref(app, "zipperIMG", 0));
    }

    @Test
    public void pendantPick() {
        open();
        pickFromGrid(R.id.ll_pendent, 1);
        assertEquals(AppUtils.arrPendantMain[1], PrefUtils.getPref(app, "pendentIMG", 0));
    }

    @Test
    public void pinDialogRemovesOrChangesThePin() {
        // With a lock and a PIN already stored, the password row asks first. The negative button
        // opens PasswordActivity to change the PIN. The positive one writes an empty PIN but
        // leaves the lock on; the default "x" shows an empty string was actually stored.
        PrefUtils.setPref(app, "is_lock", true);
        PrefUtils.setPref(app, "is_Keypad", "1234");
        open();
        activity.findViewById(R.id.ll_password).performClick();
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        activity.findViewById(R.id.ll_password).performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", PrefUtils.getPref(app, "is_Keypad", "x"));
        assertTrue(PrefUtils.getPref(app, "is_lock", false));
    }

    @Test
    public void otherSettingsRowOpensItsScreen() {
        open();
        activity.findViewById(R.id.other).performClick();
        assertEquals(OtherSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitDialogListsTheFeedAndLinksToTheStore() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the feed address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            // A two-entry JSON array whose order is the order the exit dialog lists the apps in.
            byte[] body = "[{\"id\":\"com.example.one\",\"name\":\"One\"},{\"id\":\"com.example.two\",\"name\":\"Two\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MoreAppsTask.feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json";
            // Runs the task's background work inline on the calling thread, so the fetch is done
            // during open() and idling delivers its result to the main thread.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            open();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, AppUtils.apps.length());

            // An unreadable feed leaves the loaded one in place.
            MoreAppsTask.feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.json";
            open();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, AppUtils.apps.length());
        } finally {
            // Stopped in finally even when an assertion fails; the exit dialog part uses the list
            // already loaded and needs no server.
            server.stop(0);
        }

        // Back shows the exit dialog rather than finishing the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ListView list = exit.findViewById(R.id.lv_more_apps);
        shadowOf(list).populateItems();
        // Row 1 is the second feed entry. Clicking it and confirming the alert opens its store
        // page through ACTION_VIEW, with the entry's id in the address.
        assertEquals("Two", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_text)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.two", view.getDataString());

        // The more-apps button also confirms through an alert, then opens AppUtils.MORE_APPS_LINK.
        exit.findViewById(R.id.btn_more_apps).performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppUtils.MORE_APPS_LINK, nextStarted().getDataString());

        // Cancel only dismisses the dialog; a second back press shows a new exit dialog, whose
        // Exit button finishes the activity.
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
