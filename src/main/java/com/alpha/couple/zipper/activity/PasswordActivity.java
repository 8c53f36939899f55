/*
 * Runs a two-step four-digit PIN setup: the user enters a code on an on-screen keypad, enters it
 * again, and on a match it is stored under is_Keypad with is_lock set true before the screen
 * closes. Key presses arrive through onClickEnter, which appends digits to a hidden EditText, and
 * that field's TextWatcher drives the progress dots and the comparison. chkSetPass records the
 * step, 1 for first entry and 2 for confirmation, and defPin holds the first entry between them.
 * Ads are set up and tied to the lifecycle as on the other settings screen, with an interstitial
 * on back press.
 */
package com.alpha.couple.zipper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PasswordActivity extends AppCompatActivity {
    /**
     * First entry kept for comparison; null until step 1 completes.
     */
    String defPin;
    /**
     * 1 while the first code is entered, 2 while confirming; set back to 1 after a successful
     * match.
     */
    int chkSetPass = 1;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;
    private TableLayout table_layout;
    /**
     * Length at which the watcher checks the code, and the limit above which digit keys stop
     * appending.
     */
    public static final int USER_PIN_MAX_CHAR = 4;
    TextView txtTitle;
    EditText edtPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // Ad setup failures are caught and printed so the keypad setup below still runs.
        if (getResources().getBoolean(R.bool.isShowAds))
        {
            try
            {
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();

                if (AppUtils.isNetworkAvailable(PasswordActivity.this))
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


        try {
            edtPass = (EditText) findViewById(R.id.edtPass);
            // The field is hidden; it only buffers digits from the keypad buttons, which reach it
            // through onClickEnter.
            edtPass.setVisibility(View.GONE);
            table_layout = (TableLayout) findViewById(R.id.table_layout);
            txtTitle = (TextView) findViewById(R.id.txtTitle);
            imgRound_1 = (ImageView) findViewById(R.id.imgRound_1);
            imgRound_2 = (ImageView) findViewById(R.id.imgRound_2);
            imgRound_3 = (ImageView) findViewById(R.id.imgRound_3);
            imgRound_4 = (ImageView) findViewById(R.id.imgRound_4);

            // Dots are reset before the watcher is attached, so clearing the text here does not
            // run the comparison logic. Exceptions anywhere in this block are caught and ignored.
            onRefreshDotKeypad();
            setEditTextListenerKeypad();
        } catch (Exception e) {

        }
    }

    private void setEditTextListenerKeypad() {

        edtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Dots are filled one at a time as the length grows; earlier dots stay filled
                    // because only onRefreshDotKeypad resets them.
                    changeRoundKeypadBG(edtPass.getText().length());

                    // Example: entering 1234 at step 1 saves defPin as 1234, clears the field and
                    // moves to step 2; entering 1234 again stores it and closes, while 1243 shakes
                    // the keypad, clears it and stays on step 2.
                    if (edtPass.getText().length() == USER_PIN_MAX_CHAR) {

                        if (chkSetPass == 2) {
                            if (defPin.equals(edtPass.getText().toString())) {
                                PrefUtils.setPref(getApplicationContext(), "is_Keypad", edtPass.getText().toString());
                                PrefUtils.setPref(PasswordActivity.this, "is_lock", true);
                                Toast.makeText(getApplicationContext(), "Pin set successfully", Toast.LENGTH_SHORT).show();
                                chkSetPass = 1;
                                onBackPressed();
                            } else {
                                animWrongPASSKeypad();
                                onRefreshDotKeypad();
                            }
                        } else {
                            txtTitle.setText("Re-Enter Passcode");

                            defPin = edtPass.getText().toString();
                            // Clearing the field re-enters this watcher with length 0, which fills
                            // no dot and skips the length check.
                            onRefreshDotKeypad();
                            chkSetPass++;

                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shakes the whole keypad table to signal a mismatch on confirmation.
     */
    public void animWrongPASSKeypad() {
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_shake);
        table_layout.startAnimation(shake);
    }

    /**
     * Fills only the dot for the given length; 0 or any value above 4 changes nothing.
     */
    public void changeRoundKeypadBG(int pin) {
        if (pin == 1) {
            imgRound_1.setBackgroundResource(R.drawable.round_4_sele);
        } else if (pin == 2) {
            imgRound_2.setBackgroundResource(R.drawable.round_4_sele);
        } else if (pin == 3) {
            imgRound_3.setBackgroundResource(R.drawable.round_4_sele);
        } else if (pin == 4) {
            imgRound_4.setBackgroundResource(R.drawable.round_4_sele);
        }
    }

    @Override
    public void onDestroy() {
        // Banner pause and destroy run before the superclass call and resume after it; each is
        // skipped when ads are off and mAdView is null.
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

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Same guard as the other settings screen: shown only with ads enabled and a loaded
     * interstitial.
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
    public void onBackPressed() {
        // Reached from the back key and also from the watcher after a successful match, so a saved
        // PIN can be followed by the interstitial.
        showInterstitial();
        super.onBackPressed();
        super.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Each digit key appends its digit only while fewer than USER_PIN_MAX_CHAR are entered, so a
     * fifth press is ignored; the clear key resets dots and text, and other ids change nothing.
     */
    public void onClickEnter(final View view) {
        view.setAlpha(0.5f);
        String name = "";
        switch (view.getId()) {
            case R.id.btnKeyPass0:
                name = "0";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass1:
                name = "1";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass2:
                name = "2";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass3:
                name = "3";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass4:
                name = "4";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass5:
                name = "5";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass6:
                name = "6";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass7:
                name = "7";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass8:
                name = "8";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnKeyPass9:
                name = "9";
                if (edtPass.getText().length() < USER_PIN_MAX_CHAR)
                    edtPass.append(name);
                break;
            case R.id.btnClear:
                onRefreshDotKeypad();
                break;
            default:
                break;
        }

        // The pressed key was dimmed to half opacity and is restored after 100 ms by a Handler
        // bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1.0f);
            }
        }, 100);

    }

    /**
     * Empties all four dots before clearing the text; chkSetPass and defPin are left alone, so a
     * clear during confirmation keeps step 2.
     */
    public void onRefreshDotKeypad() {
        imgRound_1.setBackgroundResource(R.drawable.round_4);
        imgRound_2.setBackgroundResource(R.drawable.round_4);
        imgRound_3.setBackgroundResource(R.drawable.round_4);
        imgRound_4.setBackgroundResource(R.drawable.round_4);

        edtPass.setText("");
    }
}
