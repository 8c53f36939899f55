/*
 * Adapts an array of asset font file names to a grid of centred TextViews. Each cell shows the
 * file name without its extension, set in its own typeface.
 */
package com.alpha.couple.zipper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A grid cell for each font file under assets/fontapp/, showing its name in its own face. */
public class FontListAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;

    public FontListAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so gravity, size and padding are applied only when a
        // cell is first built.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            // Converts 16 dp to pixels; at density 2.0 this gives 32 px on each side.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
        }
        // replace removes every ".ttf" in the name, so "DejaVuSerif-Italic.ttf" shows as
        // "DejaVuSerif-Italic".
        textView.setText(fonts[position].replace(".ttf", ""));
        // The face is loaded from assets on every bind, from the path fontapp/ plus the file name.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fontapp/" + fonts[position]));
        return textView;
    }
}
