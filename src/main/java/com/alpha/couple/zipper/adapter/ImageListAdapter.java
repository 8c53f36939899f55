/*
 * Adapts an array of drawable resource ids to a grid of fixed-height ImageViews.
 * BackgroundActivity feeds it the wallpaper ids and maps a clicked position back to the same
 * array.
 */
package com.alpha.couple.zipper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** A grid cell for each drawable: the pictures to choose from. */
public class ImageListAdapter extends BaseAdapter {

    private final Context context;
    private final int[] images;

    public ImageListAdapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Converts 120 dp to pixels, for example 360 px at density 3.0; the width fills the
            // grid column.
            int height = (int) (120 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            // FIT_CENTER keeps the picture's aspect ratio within that fixed height.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(images[position]);
        return imageView;
    }
}
