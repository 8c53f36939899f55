package com.alpha.couple.zipper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alpha.couple.zipper.R;

import org.json.JSONArray;

public class AppUtils {

    /** Font files under assets/fontapp/. */
    public static final String[] arrFonts = {"DejaVuSansMono.ttf", "DejaVuSerif-Italic.ttf", "DejaVuSerifCondensed-Bold.ttf"};

    /** Wallpapers of the lock screen. */
    public static final int[] arrPics = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4};

    /** Thumbnails in the picker and, at the same index, the full image the lock screen draws. */
    public static final int[] arrZipper = {R.drawable.zipper_1, R.drawable.zipper_2, R.drawable.zipper_3};
    public static final int[] arrZipperMain = {R.drawable.zipper_main_1, R.drawable.zipper_main_2, R.drawable.zipper_main_3};
    public static final int[] arrPendant = {R.drawable.pendant_1, R.drawable.pendant_2, R.drawable.pendant_3};
    public static final int[] arrPendantMain = {R.drawable.pendant_main_1, R.drawable.pendant_main_2, R.drawable.pendant_main_3};

    public static final String MORE_APPS_LINK = "https://play.google.com/store/search?q=com.alpha.couple&c=apps";

    /** The more-apps feed as MoreAppsTask loaded it, each entry with "id" (its package) and "name"; null until then. */
    public static JSONArray apps;

    public static void erasePassword(Context context) {
        PrefUtils.setPref(context, "is_Keypad", "");
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
