/*
 * Adapts the JSON array of more-apps entries to a list, with one row per array element. Recycled
 * rows are rebound rather than inflated again.
 */
package com.alpha.couple.zipper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alpha.couple.zipper.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** A row for each app of the more-apps feed: its name in tv_app_text, its package in tv_app_id. */
public class AppAdListAdapter extends BaseAdapter {

    private final Context context;
    private final JSONArray apps;

    public AppAdListAdapter(Context context, JSONArray apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // Counts every element of the array, whether or not it is an object.
        return apps.length();
    }

    @Override
    public Object getItem(int position) {
        return apps.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflating against the parent without attaching lets the row take its layout params
            // from the list.
            row = LayoutInflater.from(context).inflate(R.layout.row_more_app, parent, false);
        }
        // optJSONObject gives null for an element that is not an object, and optString below gives
        // an empty string for a missing key.
        JSONObject app = apps.optJSONObject(position);
        ((TextView) row.findViewById(R.id.tv_app_text)).setText(app.optString("name"));
        ((TextView) row.findViewById(R.id.tv_app_id)).setText(app.optString("id"));
        return row;
    }
}
