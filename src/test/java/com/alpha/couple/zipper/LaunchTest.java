/*
 * Checks under Robolectric that the manifest declares exactly one launcher activity and that it is
 * the settings screen. It then prints the text of every visible text view on that screen.
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alpha.couple.zipper.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app as a launcher does: resolves the manifest's launcher intent and opens that activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensTheSettingsScreen() throws Exception {
        // Limiting the intent to the app's own package keeps launcher activities of other packages
        // out of the query.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        // The explicit component makes the intent match what a launcher would send to the resolved
        // activity.
        launcher.setClassName(found.get(0).activityInfo.packageName, name);

        // setup() runs create, start and resume and makes the window visible, so isShown below
        // reflects the laid-out screen.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(activity instanceof SettingActivity);
        System.out.println("Opened " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // TextView subclasses such as buttons and edit texts are printed too. A hidden view, or
        // one under a hidden parent, is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
