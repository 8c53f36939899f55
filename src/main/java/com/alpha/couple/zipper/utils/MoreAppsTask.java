package com.alpha.couple.zipper.utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the more-apps feed, a JSON array of apps with "id" and "name", into AppUtils.apps. When the
 * feed can't be read, apps stays as it was.
 */
@SuppressWarnings("deprecation")
public class MoreAppsTask extends AsyncTask<Void, Void, JSONArray> {

    /** The feed's address: by default the stand-in of stubs/more-apps on this machine. */
    public static String feedUrl = "http://127.0.0.1:8642/more_apps.json";

    @Override
    protected JSONArray doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONArray(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("MoreAppsTask", "" + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        if (result != null) {
            AppUtils.apps = result;
        }
    }
}
