/*
 * Shows a secondary settings screen and keeps its switches, the two name labels and the label font
 * in step with values stored through PrefUtils. onCreate loads those values into the views and
 * attaches listeners that write each change back at once. The font grid dialog and the names
 * dialog each save their choice and then restyle or refill the same two labels. When the isShowAds
 * resource is true it also loads a banner and an interstitial, and the interstitial is shown on
 * back press before the screen closes, while the banner follows the activity's pause, resume and
 * destroy calls.
 */
package com.alpha.couple.zipper.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.adapter.FontListAdapter;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Switch;

public class OtherSettingActivity extends AppCompatActivity {
    private static final String TAG = "OtherSettingActivity_";
    /**
     * Stays null when ads are disabled; the lifecycle methods check for that before pausing,
     * resuming or destroying it.
     */
    private AdView mAdView;
    /**
     * Created only in the ads branch of onCreate; showInterstitial reads it under the same
     * isShowAds check.
     */
    private InterstitialAd mInterstitialAd;
    private Switch sw_transparent, sw_name;
    private LinearLayout linNames;
    TextView txtNameOne, txtNameTwo;
    private TextView txtSetFonts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_setting);

        // Any exception while setting up either ad is caught and printed, so the settings views
        // below still load.
        if (getResources().getBoolean(R.bool.isShowAds)) {
            try {
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                // Without a network the banner is hidden, but loadAd is still called with the same
                // request.
                if (AppUtils.isNetworkAvailable(OtherSettingActivity.this))
                {
                    mAdView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mAdView.setVisibility(View.GONE);
                }

                mAdView.loadAd(adRequest);

                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_ad_unit_id));
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener()
                {
                    public void onAdLoaded()
                    {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        sw_transparent = findViewById(R.id.sw_transparent);
        sw_name = findViewById(R.id.sw_name);
        linNames = findViewById(R.id.linNames);
        txtNameOne = findViewById(R.id.txtNameOne);
        txtNameTwo = findViewById(R.id.txtNameTwo);
        txtSetFonts = findViewById(R.id.txtSetFonts);

        // Labels fall back to fixed placeholder text, so they read as empty only after the names
        // dialog has saved an empty string.
        txtNameOne.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_one", "His Name"));
        txtNameTwo.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_two", "Her Name"));

        //Set font typeface
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fontapp/" + PrefUtils.getPref(OtherSettingActivity.this, "font", AppUtils.arrFonts[0]));

        // Both labels share one typeface built from the fontapp assets folder and the stored font
        // file name, defaulting to the first AppUtils.arrFonts entry when none is saved.
        txtNameOne.setTypeface(typeface);
        txtNameTwo.setTypeface(typeface);

        txtSetFonts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg_Set_Fonts();
            }
        });


        // Each switch starts from its stored flag (false when unset) and writes the new state
        // straight back on every toggle.
        sw_transparent.setChecked(PrefUtils.getPref(OtherSettingActivity.this, "is_transparent", false));
        sw_transparent.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                PrefUtils.setPref(OtherSettingActivity.this, "is_transparent", b);
            }
        });

        sw_name.setChecked(PrefUtils.getPref(OtherSettingActivity.this, "is_names", false));
        sw_name.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean b) {
                // Turning the name switch on opens the names dialog only when a label is empty;
                // turning it off just stores false.
                if (b) {
                    PrefUtils.setPref(OtherSettingActivity.this, "is_names", true);

                    if (txtNameOne.getText().toString().equals("") || txtNameTwo.getText().toString().equals(""))
                        showDialogNames();
                } else {
                    PrefUtils.setPref(OtherSettingActivity.this, "is_names", false);
                }
            }
        });

        // Tapping the names row opens the dialog whatever the switch state is.
        linNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogNames();
            }
        });
    }

    // Dialog Change Font Style
    final void dlg_Set_Fonts() {
        try {
            // Builds a title-less dialog whose grid lists AppUtils.arrFonts; the click position
            // indexes the same array, so tapping position 2 stores arrFonts[2]. Failures while
            // building it are logged under TAG.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_fonts);
            GridView gridView = dialog.findViewById(R.id.gvFonts);
            gridView.setAdapter(new FontListAdapter(this, AppUtils.arrFonts));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The choice is saved first and then read back, so the labels use exactly the
                    // stored value; the dialog closes only after both labels are restyled.
                    PrefUtils.setPref(OtherSettingActivity.this.getApplicationContext(), "font", AppUtils.arrFonts[i]);

                    Typeface typeface = Typeface.createFromAsset(getAssets(), "fontapp/" + PrefUtils.getPref(OtherSettingActivity.this, "font", AppUtils.arrFonts[0]));

                    txtNameOne.setTypeface(typeface);
                    txtNameTwo.setTypeface(typeface);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    @Override
    public void onDestroy() {
        // Banner pause and destroy run before the superclass call, while resume in onResume runs
        // after it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner paused in onPause runs again; mAdView is null when ads are off.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Shows the interstitial only when ads are enabled and it has finished loading; otherwise
     * nothing happens and the back press goes on as usual.
     */
    private void showInterstitial()
    {
        // Show the ad if it's ready.
        if (getResources().getBoolean(R.bool.isShowAds))
        {
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The interstitial is requested before the activity finishes, and the custom transition
        // replaces the default exit animation once super.onBackPressed() has run.
        showInterstitial();
        super.onBackPressed();
        super.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    public void showDialogNames() {
        // The names dialog starts from the saved names with an empty default, not the placeholder
        // text the labels use.
        final Dialog dialog = new Dialog(OtherSettingActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(OtherSettingActivity.this).inflate(R.layout.dialog_name, null);

        TextView txtSave = view.findViewById(R.id.txtSave);
        final EditText edtNameOne = view.findViewById(R.id.edtNameOne);
        final EditText edtNameTwo = view.findViewById(R.id.edtNameTwo);

        edtNameOne.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_one", ""));
        edtNameTwo.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_two", ""));

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both names are saved as typed, even empty; the labels are then refilled from
                // preferences and is_names is set true without touching the switch, whose checked
                // state is read from preferences only in onCreate.
                PrefUtils.setPref(OtherSettingActivity.this, "name_one", edtNameOne.getText().toString());
                PrefUtils.setPref(OtherSettingActivity.this, "name_two", edtNameTwo.getText().toString());
                txtNameOne.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_one", ""));
                txtNameTwo.setText(PrefUtils.getPref(OtherSettingActivity.this, "name_two", ""));
                PrefUtils.setPref(OtherSettingActivity.this, "is_names", true);
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
