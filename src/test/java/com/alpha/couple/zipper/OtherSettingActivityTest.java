/*
 * Tests the extra settings screen under Robolectric: the names dialog and switch, the font grid,
 * the transparency switch and the back animation. A fresh activity is built before each test. Each
 * action is checked both on screen and in the stored preferences.
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.couple.zipper.activity.OtherSettingActivity;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OtherSettingActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void saveNames(String one, String two) {
        // Fills in the most recent dialog, which must be the names dialog, and saves it; saving
        // must also dismiss the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNameOne)).setText(one);
        ((EditText) dialog.findViewById(R.id.edtNameTwo)).setText(two);
        dialog.findViewById(R.id.txtSave).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void namesAreSavedAndSwitched() {
        // Before any name is saved, the first name shows its default text.
        assertEquals("His Name", text(R.id.txtNameOne));
        activity.findViewById(R.id.linNames).performClick();
        // An empty second name is accepted. Saving the first name alone stores it and turns names
        // on.
        saveNames("Tom", "");
        assertEquals("Tom", PrefUtils.getPref(app, "name_one", ""));
        assertEquals("Tom", text(R.id.txtNameOne));
        assertTrue(PrefUtils.getPref(app, "is_names", false));

        // Tapping the switch opens the names dialog again. Saving Tom and Ann then shows the
        // second name too.
        Touch.tap(activity.findViewById(R.id.sw_name));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        saveNames("Tom", "Ann");
        assertEquals("Ann", text(R.id.txtNameTwo));

        // The next tap turns names off without asking, since the latest dialog is still the one
        // from the previous tap.
        Touch.tap(activity.findViewById(R.id.sw_name));
        assertFalse(PrefUtils.getPref(app, "is_names", true));
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void fontPickedFromTheGridRestylesBothNames() {
        Typeface before = ((TextView) activity.findViewById(R.id.txtNameOne)).getTypeface();
        activity.findViewById(R.id.txtSetFonts).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gvFonts);
        // A GridView creates no children until it is laid out. populateItems makes it build one
        // per adapter item, three for the three fonts.
        shadowOf(grid).populateItems();
        assertEquals(AppUtils.arrFonts.length, grid.getChildCount());
        // Clicking position 2 picks the third font. Both the stored name and the typeface of both
        // name views must follow the choice.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        assertEquals(AppUtils.arrFonts[2], PrefUtils.getPref(app, "font", ""));
        Typeface after = ((TextView) activity.findViewById(R.id.txtNameOne)).getTypeface();
        // assertNotSame proves a different Typeface object was set, and the next line checks that
        // the second name received an equal face.
        assertNotSame(before, after);
        assertEquals(after, ((TextView) activity.findViewById(R.id.txtNameTwo)).getTypeface());
    }

    @Test
    public void transparentSwitchIsStored() {
        // Each tap flips the stored value, first from off to on and then back to off.
        Touch.tap(activity.findViewById(R.id.sw_transparent));
        assertTrue(PrefUtils.getPref(app, "is_transparent", false));
        Touch.tap(activity.findViewById(R.id.sw_transparent));
        assertFalse(PrefUtils.getPref(app, "is_transparent", true));
    }

    @Test
    public void backClosesWithTheClosingAnimation() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes with a custom transition: activity_open_translate for the incoming screen
        // and activity_close_scale for the outgoing one.
        assertEquals(R.anim.activity_open_translate, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_close_scale, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
