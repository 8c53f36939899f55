/*
 * Checks the two photo choices reached from the settings screen: a wallpaper picked from a grid of
 * bundled images, and two gallery photos returned through a simulated activity result. openFromRow
 * clicks a settings row, asserts which activity its intent names, then builds that activity from
 * the intent. The gallery test writes real PNG files into a temporary folder. It then decodes the
 * images stored in preferences as Base64 to check their sizes.
 */
package com.alpha.couple.zipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.alpha.couple.zipper.activity.BackgroundActivity;
import com.alpha.couple.zipper.activity.DualPhotoActivity;
import com.alpha.couple.zipper.activity.SettingActivity;
import com.alpha.couple.zipper.activity.ZipLockActivity;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {

    /**
     * Holds the PNG files handed back as picked photos; the rule deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingActivity settings;

    @Before
    public void open() {
        // Storage reading is granted before SettingActivity is built, so the rows open their
        // screens rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Fails with an assertion if the row starts any class other than the expected one, then
     * returns that activity fully set up from the row's intent.
     */
    private <T extends Activity> T openFromRow(int row, Class<T> type) {
        settings.findViewById(row).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void wallpaperPickedFromTheGrid() {
        // Set to true first, so the test can see the wallpaper pick reset it to false.
        PrefUtils.setPref(app, "is_photo_dual", true);
        BackgroundActivity activity = openFromRow(R.id.ll_wall, BackgroundActivity.class);
        GridView grid = activity.findViewById(R.id.listViewLocal);
        // Lays out the adapter's items, so getChildAt(3) returns a real view to click.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(3), 3, 3);

        // Grid position 3 stores the resource id at arrPics[3].
        assertEquals(AppUtils.arrPics[3], PrefUtils.getPref(app, "backgroundIMG", 0));
        assertFalse(PrefUtils.getPref(app, "is_photo_dual", true));
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks a photo slot and checks that it asks for any image through ACTION_PICK. It then
     * answers with RESULT_OK and a blank PNG of width by height pixels as the picked file.
     */
    private void pick(DualPhotoActivity activity, int side, int width, int height) throws Exception {
        activity.findViewById(side).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File photo = folder.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void twoPhotosPickedFromTheGallery() throws Exception {
        DualPhotoActivity activity = openFromRow(R.id.ll_Photos, DualPhotoActivity.class);
        pick(activity, R.id.imgPhotoOne, 2000, 3000);
        // After only the first photo the dual flag is still false; it turns true once the second
        // photo arrives.
        assertFalse(PrefUtils.getPref(app, "is_photo_dual", false));
        pick(activity, R.id.imgPhotoTwo, 60, 80);

        assertTrue(PrefUtils.getPref(app, "is_photo_dual", false));
        Bitmap one = ZipLockActivity.decodeBase64(PrefUtils.getPref(app, "BIT_FOR_VIEW", null));
        Bitmap two = ZipLockActivity.decodeBase64(PrefUtils.getPref(app, "BIT_FOR_VIEW2", null));
        assertNotNull(two);
        // The 2000x3000 first photo comes back at most 320x470, so it was scaled down before
        // storing; the small second photo only has to decode.
        assertTrue(one.getWidth() <= 320 && one.getHeight() <= 470);
    }
}
