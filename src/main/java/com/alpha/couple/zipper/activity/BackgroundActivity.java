/*
 * Shows the drawables of AppUtils.arrPics in a grid. A tap records the chosen one in the
 * preferences and closes, so whatever reads those keys next sees the choice.
 */
package com.alpha.couple.zipper.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.adapter.ImageListAdapter;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;

/**
 * Wallpaper picker. A tap stores the picture under "backgroundIMG" and clears "is_photo_dual", so the
 * lock screen shows the wallpaper rather than the two photos.
 */
public class BackgroundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_images_list);

        GridView gridView = findViewById(R.id.listViewLocal);
        gridView.setAdapter(new ImageListAdapter(this, AppUtils.arrPics));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes arrPics directly because ImageListAdapter lays out its
                // cells in array order. What is stored is the int resource id, not the index, so
                // readers must use the int getPref overload.
                PrefUtils.setPref(BackgroundActivity.this, "backgroundIMG", AppUtils.arrPics[i]);
                PrefUtils.setPref(BackgroundActivity.this, "is_photo_dual", false);
                finish();
            }
        });
    }
}
