/*
 * Drives the PIN entry screen under Robolectric, reaching it through the settings screen's
 * password row. Each test presses keypad buttons, then checks the title, the entry dots, the
 * stored preferences, the toast and whether the activity finishes. With no PIN stored, the first
 * four digits are taken as the new PIN and the next four as its confirmation.
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.couple.zipper.activity.PasswordActivity;
import com.alpha.couple.zipper.activity.SettingActivity;
import com.alpha.couple.zipper.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    /**
     * Indexed by digit value, so KEYS[0] is the 0 button; type() maps a character to its button by
     * subtracting '0'.
     */
    private static final int[] KEYS = {R.id.btnKeyPass0, R.id.btnKeyPass1, R.id.btnKeyPass2, R.id.btnKeyPass3,
            R.id.btnKeyPass4, R.id.btnKeyPass5, R.id.btnKeyPass6, R.id.btnKeyPass7, R.id.btnKeyPass8, R.id.btnKeyPass9};
    /**
     * Preferences are read and written through this application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PasswordActivity activity;

    /** Opens PasswordActivity the way the password row does when no PIN is set. */
    @Before
    public void openFromThePasswordRow() {
        // Both grants are made before SettingActivity is built, so its setup runs with phone state
        // and overlay drawing already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_password).performClick();
        // The row's intent is only recorded, not run, so it is taken here and built by hand;
        // PasswordActivity then receives exactly what the row put on it.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(PasswordActivity.class, started).setup().get();
    }

    /**
     * Clicks one keypad button per character, so "12" clicks KEYS[1] then KEYS[2]; any character
     * other than 0-9 gives an index outside KEYS.
     */
    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /**
     * Returns the drawable resource the dot's background was created from, which lets tests tell a
     * filled dot (round_4_sele) from an empty one (round_4).
     */
    private int dot(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void pinIsSetByTwoEqualEntries() {
        type("1234");
        // After four digits the title asks for confirmation and the fourth dot is empty again, so
        // the entry was cleared for the second round.
        assertEquals("Re-Enter Passcode", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.round_4, dot(R.id.imgRound_4));
        type("1234");

        // A matching confirmation stores the PIN under is_Keypad and also switches is_lock on.
        assertEquals("1234", PrefUtils.getPref(app, "is_Keypad", ""));
        assertTrue(PrefUtils.getPref(app, "is_lock", false));
        assertEquals("Pin set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.activity_close_scale, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void differentSecondEntryShakesAndWaitsForTheFirstPin() {
        type("1234");
        type("4321");
        // A mismatch starts an animation on the keypad table and stores nothing; the following
        // four digits are compared with the first PIN, so "1234" still completes it.
        assertNotNull(activity.findViewById(R.id.table_layout).getAnimation());
        assertEquals("", PrefUtils.getPref(app, "is_Keypad", ""));
        assertFalse(activity.isFinishing());

        type("1234");
        assertEquals("1234", PrefUtils.getPref(app, "is_Keypad", ""));
    }

    @Test
    public void clearEmptiesTheEntry() {
        type("12");
        // After two digits the second dot is filled; Clear empties both, and the next entry starts
        // again from the first digit.
        assertEquals(R.drawable.round_4_sele, dot(R.id.imgRound_2));
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals(R.drawable.round_4, dot(R.id.imgRound_1));
        assertEquals(R.drawable.round_4, dot(R.id.imgRound_2));

        type("5678");
        assertEquals("Re-Enter Passcode", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        type("5678");
        assertEquals("5678", PrefUtils.getPref(app, "is_Keypad", ""));
    }
}
