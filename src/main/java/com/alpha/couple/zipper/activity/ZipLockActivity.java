/*
 * Shows a full-screen zipper-style lock overlay, added straight to the WindowManager, and removes
 * it when the user drags the zipper far enough down or types the stored PIN. onCreate reads
 * preferences and binds views, and init builds the bitmaps and three canvases. onTouch then
 * redraws the background mask, zipper and pendant at an offset that follows the finger. A drag
 * past three quarters of the screen either closes the overlay when no PIN is stored or shows the
 * keypad, whose text watcher checks each four-digit entry. The "is_lockactivity" preference is set
 * true on creation and false at both places that call finish.
 */
package com.alpha.couple.zipper.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alpha.couple.zipper.R;
import com.alpha.couple.zipper.utils.AppUtils;
import com.alpha.couple.zipper.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ZipLockActivity extends AppCompatActivity implements OnTouchListener {

	/** 4: 入力可能数 */
	public static final int USER_PIN_MAX_CHAR = 4;

	/** 元画像 */
	private Bitmap bitmapZipper, bitmapPendant, bitmapBackground, bitmapAlpha;

	/** 描画結果の画像 */
	private Bitmap resultBitmapZipper, resultBitmapPendant, resultBitmapBackground;

	/** 描画用キャンバス */
	private Canvas canvas, canvasPendant, canvasBackground;

	/** キャンバス描画用のペイント */
	private Paint mPaint, mPaintBackground;

	/** 背景・ジッパー・ペンダントのイメージビュー */
	private ImageView imageViewBackground, imageViewZipper, imageViewPendant;

	/** PIN入力状態を示すドット */
	private ImageView imgRound_1, imgRound_2, imgRound_3, imgRound_4;

	/** ペンダントのマージンとタッチ開始位置 */
	private int marginPendant, startY;

	/** イメージビュー変数のための相対レイアウト */
	private RelativeLayout relViewPassword, relViewZipper, mRootLayout;

	/** 着信時にロック画面を閉じるレシーバー */
	private BroadcastReceiver broadcastReceiver;

	/** ロック画面の背景イメージ */
	private ImageView imgLockForPaasword, imgLockForTrans;

	/**
	 * Hidden field that buffers keypad digits; its TextWatcher does the PIN check, so digits must
	 * go through this view rather than a plain string.
	 */
	private EditText mUserAccessCode;

	/**
	 * Stored PIN read in onCreate; the default empty string means no PIN, so a full drag unlocks
	 * without the keypad.
	 */
	String keypadPin;

	/**
	 * Coordinates of the current touch event in the zipper view's space; on ACTION_DOWN they index
	 * pixels of the zipper bitmap directly.
	 */
	private int x, y;

	TextView textViewTime, textViewDate, textViewDay;

	private TableLayout table_layoutKeypad;

	private LinearLayout linNames;

	private TextView txtNameOne, txtNameTwo;

	/**
	 * Display size in pixels, set in onCreate before init runs, since every result bitmap and the
	 * unlock threshold are derived from these.
	 */
	private int width, height;

	/**
	 * The same manager both adds mRootLayout in onCreate and removes it in closeLockScreen.
	 */
	private WindowManager winMan;

	/**
	 * True only when the press began on a non-transparent zipper pixel; gates both the redraw on
	 * move and the unlock on release.
	 */
	private boolean isTouched = false;

	private static final String TAG = "LockScreenActivity_";

	/**
	 * Used only by onWindowFocusChanged, which posts windowCloserRunnable here 250 ms after focus
	 * is lost.
	 */
	private Handler windowCloseHandler = new Handler();
	private Runnable windowCloserRunnable = new Runnable() {
		@Override
		public void run() {

			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) returns at most one entry, the front task, whose top activity is
			// compared with the system recents class.
			ComponentName mActiveActivity = mActivityManager.getRunningTasks(1).get(0).topActivity;

			if (mActiveActivity != null && mActiveActivity.getClassName().equals("com.android.systemui.recent.RecentsActivity")) {
				// Here we are putting our own activity (LockScreenActivity) up again
				toggleRecents();
			}

		}
	};

	/**
	 * Empty on purpose so the Back key cannot finish the activity and leave the overlay.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Returns false without calling super, so the Activity's default onKeyDown handling is skipped
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}

	/**
	 * The overlay was added with winMan.addView rather than as the content view, so it is removed
	 * explicitly before the activity finishes.
	 */
	final void closeLockScreen(){
		winMan.removeView(mRootLayout);
		finish();
		PrefUtils.setPref(ZipLockActivity.this, "is_lockactivity", false);
	}

	@Override
	protected void onDestroy() {
		// The receiver is still null when onCreate failed before registering it, and unregistering
		// a receiver that was never registered would throw.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	@Override

	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is added, hence before
		// super.onCreate and the inflate below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		PrefUtils.setPref(ZipLockActivity.this, "is_lockactivity", true);

		// These params serve twice: as the activity window's attributes and as the layout of the
		// overlay added at the end of onCreate. FLAG_NOT_FOCUSABLE still lets the overlay receive
		// touches.
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(

				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		winMan = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

		 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		 | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		 | View.SYSTEM_UI_FLAG_FULLSCREEN);

		// This layout is never set as content view; the layout is inflated into it and every
		// findViewById below goes through it.
		mRootLayout = new RelativeLayout(this.getBaseContext());

		this.getWindow().setAttributes(lp);
		View.inflate(this, R.layout.activity_lockscreen, mRootLayout);

		// Any failure in view binding, preferences, font loading or bitmap building below lands in
		// the catch, so the overlay is only added when all of it succeeded.
		try {

			imageViewBackground = (ImageView) mRootLayout.findViewById(R.id.imageViewBackground);
			imgLockForTrans = (ImageView) mRootLayout.findViewById(R.id.imgLockForTrans);
			imgLockForPaasword = (ImageView) mRootLayout.findViewById(R.id.imgLockForPaasword);
			imageViewZipper = (ImageView) mRootLayout.findViewById(R.id.imageViewZipper);
			imageViewPendant = (ImageView) mRootLayout.findViewById(R.id.imageViewPendant);
			relViewPassword = (RelativeLayout) mRootLayout.findViewById(R.id.relViewPassword);
			relViewZipper = (RelativeLayout) mRootLayout.findViewById(R.id.relViewZipper);
			linNames = (LinearLayout) mRootLayout.findViewById(R.id.linNames);
			// Must follow the inflate, since it looks up the keypad and dot views inside
			// mRootLayout and clears the dots right away.
			getKeypadFragmentData();

			keypadPin = PrefUtils.getPref(ZipLockActivity.this, "is_Keypad", "");

			if (PrefUtils.getPref(ZipLockActivity.this, "is_transparent", false) == true) {
				imgLockForTrans.setVisibility(View.GONE);
			}
			if (PrefUtils.getPref(ZipLockActivity.this, "is_names", false) == true) {
				linNames.setVisibility(View.VISIBLE);
			}

			txtNameOne = (TextView)  mRootLayout.findViewById(R.id.txtNameOne);
			txtNameTwo = (TextView)  mRootLayout.findViewById(R.id.txtNameTwo);

			String strNameOne = PrefUtils.getPref(ZipLockActivity.this, "name_one", "");
			String strNameTwo = PrefUtils.getPref(ZipLockActivity.this, "name_two", "");

			txtNameOne.setText(strNameOne);
			txtNameTwo.setText(strNameTwo);

			// The font file name comes from preferences, defaulting to the first entry of
			// AppUtils.arrFonts; a missing asset throws and ends in the catch below.
			Typeface custom_font = Typeface.createFromAsset(getAssets(), "fontapp/" + PrefUtils.getPref(ZipLockActivity.this, "font", AppUtils.arrFonts[0]));
			txtNameOne.setTypeface(custom_font);
			txtNameTwo.setTypeface(custom_font);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Stored before init, which sizes every bitmap from these values.
			width = metrics.widthPixels;
			height = metrics.heightPixels;

			textViewTime = (TextView) mRootLayout.findViewById(R.id.textViewShowTime);
			textViewDate = (TextView) mRootLayout.findViewById(R.id.textViewShowDate);
			textViewDay = (TextView) mRootLayout.findViewById(R.id.textViewShowDay);

			init();

			// Fills the time, date and weekday once; nothing here refreshes them later.
			TimeManagement();
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Only CALL_STATE_RINGING closes the overlay; other states are ignored.
					int call_state = intent.getExtras().getInt("call_state");

					if (call_state == TelephonyManager.CALL_STATE_RINGING) {
						closeLockScreen();
					}

				}
			};
			// Only senders holding this app's signature permission, that is LockScreenService, can close it.
			registerReceiver(broadcastReceiver, new IntentFilter("broadCastName"), "com.alpha.couple.zipper.permission.CALL_STATE", null);
		} catch (Exception e){
			// Without its views, canvases and touch listener the overlay could never be unzipped, so it is not shown.
			Log.e(TAG, "" + e);
			// The flag is cleared and the activity finished before addView, so no overlay remains
			// on screen.
			PrefUtils.setPref(ZipLockActivity.this, "is_lockactivity", false);
			finish();
			return;
		}

		winMan.addView(mRootLayout, lp);
	}

	/**
	 * Decodes the resource, fits it into width by twice the height via resize, then copies it
	 * mutable. Example: screen 1080x1920 gives a target of 1080x3840; a 1080x2400 source keeps
	 * width 1080 and gets height 1080/0.45 = 2400.
	 */
	private Bitmap getMutableBitmapFromDrawable(int drawable, Config config) {
		return resize(BitmapFactory.decodeResource(getResources(), drawable),
				width, height * 2).copy(config, true);
	}

	private void init() {

		Bitmap bitmapTmp = null;

		// Resource id of the chosen background, defaulting to the first of AppUtils.arrPics; it
		// also fills the keypad screen's background.
		int back = PrefUtils.getPref(ZipLockActivity.this, "backgroundIMG", AppUtils.arrPics[0]);
		imgLockForPaasword.setImageResource(back);
		// With dual photos, two Base64 images are each scaled to half the screen width and full
		// height and joined side by side; e.g. 1080 wide gives two 540-wide halves.
		if (PrefUtils.getPref(ZipLockActivity.this, "is_photo_dual", false) == true) {
			String encodedImage1 = PrefUtils.getPref(ZipLockActivity.this, "BIT_FOR_VIEW", null);
			String encodedImage2 = PrefUtils.getPref(ZipLockActivity.this, "BIT_FOR_VIEW2", null);
			if (encodedImage1 != null && encodedImage2 != null) {
				Bitmap photo1 = decodeBase64(encodedImage1);
				photo1 = Bitmap.createScaledBitmap(photo1, (width) / 2, height, true).copy(Bitmap.Config.RGB_565, true);
				Bitmap photo2 = decodeBase64(encodedImage2);
				photo2 = Bitmap.createScaledBitmap(photo2, (width) / 2, height, true).copy(Bitmap.Config.RGB_565, true);
				bitmapTmp = combineImages(photo1, photo2);
			}
		}

		int zipper = PrefUtils.getPref(ZipLockActivity.this, "zipperIMG", AppUtils.arrZipperMain[0]);
		int pendant = PrefUtils.getPref(ZipLockActivity.this, "pendentIMG", AppUtils.arrPendantMain[0]);
		mPaint = new Paint();

		bitmapZipper = BitmapFactory.decodeResource(getResources(), zipper).copy(Config.ARGB_8888, true);

		// The mask is resized by the same rule as zipper and pendant, so all three share size and
		// can be drawn with one offset.
		bitmapAlpha = getMutableBitmapFromDrawable(R.drawable.alpha,
				Config.ARGB_8888);

		bitmapZipper = getMutableBitmapFromDrawable(zipper,
				Config.ARGB_8888);

		bitmapPendant = getMutableBitmapFromDrawable(pendant,
				Config.ARGB_8888);

		// Scaled exactly to the screen; replaced below by the combined photos when those were
		// built.
		bitmapBackground = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), back), width, height, true).copy(Bitmap.Config.RGB_565, true);
		if (bitmapTmp != null) {
			bitmapBackground = Bitmap.createScaledBitmap(bitmapTmp, width, height, true).copy(Bitmap.Config.RGB_565, true);
		}

		resultBitmapZipper = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		canvas = new Canvas(resultBitmapZipper);
		// Example: a 2400-pixel-tall zipper bitmap gives 2400 * 0.354 = 849.6, truncated to 849.
		// Every closed-state draw uses -marginPendant, so the top 849 rows sit above the screen.
		marginPendant = (int) (bitmapZipper.getHeight() * 0.354);

		resultBitmapBackground = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		// Canvas for Background
		canvasBackground = new Canvas(resultBitmapBackground);

		// SRC_IN keeps the background only where the mask already drawn on canvasBackground is
		// opaque, so the mask must be drawn first; reversing the two draws would show the bare
		// mask.
		mPaintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBackground.reset();
		mPaintBackground.setFilterBitmap(false);
		mPaintBackground.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvasBackground.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		canvasBackground.drawBitmap(bitmapAlpha, 0, -marginPendant, mPaint);
		canvasBackground.drawBitmap(bitmapBackground, 0, 0, mPaintBackground);
		imageViewBackground.setImageBitmap(resultBitmapBackground);

		// Canvas for ZipperHeader
		canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		// In the closed state both zipper and pendant go onto the zipper canvas; canvasPendant
		// stays empty until the first drag.
		canvas.drawBitmap(bitmapZipper, 0, -marginPendant, mPaint);
		canvas.drawBitmap(bitmapPendant, 0, -marginPendant, mPaint);
		imageViewZipper.setImageBitmap(resultBitmapZipper);
		resultBitmapPendant = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		// Canvas for ZipperPendant
		canvasPendant = new Canvas(resultBitmapPendant);
		// Only the zipper view listens, so onTouch coordinates are relative to it.
		imageViewZipper.setOnTouchListener(this);

	}

	/**
	 * Returns the input unchanged for a null bitmap or a non-positive target. Otherwise it fits
	 * one side of the target and derives the other from the source aspect ratio.
	 */
	private Bitmap resize(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) return bm;
		if (newHeight <= 0 || newWidth <= 0) return bm;

		Bitmap workBitmap = bm;

		// Rotate landscape images to portrait
		if (bm.getWidth() > bm.getHeight()) {
			workBitmap = rotateBitmap(bm, 90);
		}

		// These locals shadow the screen-size fields; here they are the source size after any
		// rotation.
		int width = workBitmap.getWidth();
		int height = workBitmap.getHeight();

		float aspectRatio = width / (float) height;

		float cuttingRatio = newWidth / (float) newHeight;

		// A wide target keeps its height, any other keeps its width. Example: 1080x3840 has ratio
		// 0.28, so the width stays 1080 and height = 1080 / aspectRatio.
		if (cuttingRatio > 1) {
			newWidth = (int) (newHeight * aspectRatio);
		} else {
			newHeight = (int) (newWidth / aspectRatio);
		}

		workBitmap = Bitmap.createScaledBitmap(workBitmap, newWidth, newHeight, true);

		return workBitmap;
	}

	private Bitmap rotateBitmap(Bitmap bitmap, float rotateAngle) {
		Bitmap returnBitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateAngle);
		// Rotating by 90 swaps width and height, so a landscape source turns portrait before
		// fitting.
		returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return returnBitmap;

	}
	
	/**
	 * Always returns true so the zipper view receives the whole gesture, including MOVE and UP.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		ImageView view1 = (ImageView) view;
		// MATRIX draws the bitmap unscaled from the top-left, so the view coordinates below line
		// up with bitmap pixels for getPixel.
		view1.setScaleType(ImageView.ScaleType.MATRIX);

		x = (int) event.getX();
		y = (int) event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				startY = y;
				BitmapDrawable drawable = (BitmapDrawable) view1.getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				// A pixel value of 0 is fully transparent, so pressing an empty area does not grab
				// the zipper.
				if (bitmap.getPixel(x, y) == 0) {
					isTouched = false;
				} else {
					isTouched = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Redraws only after the finger has moved more than 5 pixels below the start point
				// and the press grabbed the zipper.
				if (y - startY > 5 && isTouched) {
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);

					// Example: startY 300, y 800, marginPendant 849 gives delta -349, so the
					// images sit 500 pixels lower than when closed.
					int delta = y - startY - marginPendant;

					canvasBackground.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					canvasBackground.drawBitmap(bitmapAlpha, 0, delta, mPaint);
					canvasBackground.drawBitmap(bitmapBackground, 0, 0, mPaintBackground);
					imageViewBackground.setImageBitmap(resultBitmapBackground);

					canvas.drawBitmap(bitmapZipper, 0, delta, mPaint);
					canvasPendant.drawColor(Color.TRANSPARENT, Mode.CLEAR);

					// During a drag the pendant is drawn on its own canvas while the zipper canvas
					// holds only the zipper.
					canvasPendant.drawBitmap(bitmapPendant, 0, delta, mPaint);
					imageViewZipper.setImageBitmap(resultBitmapZipper);
					imageViewPendant.setImageBitmap(resultBitmapPendant);
				}
				break;

			case MotionEvent.ACTION_UP:

				// Example: with height 1920 the drag must reach 1440 pixels. An empty PIN unlocks
				// at once, otherwise the keypad is shown.
				if ((y - startY >= 0.75 * height) && isTouched) {

					if (this.keypadPin.length() == 0) {
						closeLockScreen();
					} else {
						setPasswordScreen();
					}

				} else {
					// A short drag or one that did not grab the zipper redraws everything at the
					// closed offset.
					canvasBackground.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					canvasBackground.drawBitmap(bitmapAlpha, 0, -marginPendant, mPaint);
					canvasBackground.drawBitmap(bitmapBackground, 0, 0, mPaintBackground);
					imageViewBackground.setImageBitmap(resultBitmapBackground);

					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					canvasPendant.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					canvas.drawBitmap(bitmapZipper, 0, -marginPendant, mPaint);

					canvasPendant.drawBitmap(bitmapPendant, 0, -marginPendant, mPaint);
					imageViewZipper.setImageBitmap(resultBitmapZipper);
					imageViewPendant.setImageBitmap(resultBitmapPendant);
				}
				break;
		}
		return true;
	}

	/**
	 * Swaps the zipper scene for the keypad by hiding the background and zipper layouts and
	 * showing the password layout.
	 */
	private void setPasswordScreen() {

		if (keypadPin.length() != 0) {
			imageViewBackground.setVisibility(View.GONE);
			relViewZipper.setVisibility(View.GONE);
			relViewPassword.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Flag 0 is Base64.DEFAULT. decodeByteArray returns null for bytes that are not an image, and
	 * the scaling in init then throws into onCreate's catch.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, 0);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}

	/**
	 * Binds the keypad, hides the digit buffer, clears the dots and attaches the PIN watcher;
	 * needs mRootLayout already inflated.
	 */
	private void getKeypadFragmentData() {
		mUserAccessCode = (EditText) mRootLayout.findViewById(R.id.edit_user_new_access_code);
		mUserAccessCode.setVisibility(View.GONE);

		table_layoutKeypad = (TableLayout) mRootLayout.findViewById(R.id.table_layoutKeypad);

		imgRound_1 = (ImageView) mRootLayout.findViewById(R.id.imgRound_1);
		imgRound_2 = (ImageView) mRootLayout.findViewById(R.id.imgRound_2);
		imgRound_3 = (ImageView) mRootLayout.findViewById(R.id.imgRound_3);
		imgRound_4 = (ImageView) mRootLayout.findViewById(R.id.imgRound_4);

		onRefreshDotAll(mUserAccessCode);

		setEditTextListener(mUserAccessCode, table_layoutKeypad);
	}

	/**
	 * After each change the dot for the new length is lit. At four characters a match closes the
	 * overlay; a mismatch clears the entry and shakes the given view. The clearing calls
	 * setText(""), which reenters this watcher with length 0, a case changeRoundPinBG ignores.
	 */
	private void setEditTextListener(final EditText text, final View view) {

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				try {

					changeRoundPinBG(text.getText().length());
					if (text.getText().length() == USER_PIN_MAX_CHAR) {
						// The keypad only appends digits, so ignoring case makes no difference
						// here.
						if (keypadPin.equalsIgnoreCase(text.getText().toString())) {
							closeLockScreen();
						} else {
							onRefreshDotAll(text);
							animWrongPASS(view);
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "" + e);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Dims the pressed button, appends its digit while fewer than four are entered, and clears
	 * everything for the 'c' key. The length guard stops a fifth digit, since the watcher acts
	 * exactly at four.
	 */
	public void onClickEnter(final View view) {
		view.setAlpha(0.5f);
		switch (view.getId()) {
			case R.id.btn_keypad_0:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("0");
				}
				break;
			case R.id.btn_keypad_1:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("1");
				}
				break;

			case R.id.btn_keypad_2:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("2");
				}
				break;
			case R.id.btn_keypad_3:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("3");
				}
				break;
			case R.id.btn_keypad_4:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("4");
				}
				break;
			case R.id.btn_keypad_5:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("5");
				}
				break;
			case R.id.btn_keypad_6:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("6");
				}
				break;
			case R.id.btn_keypad_7:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("7");
				}
				break;
			case R.id.btn_keypad_8:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("8");
				}
				break;
			case R.id.btn_keypad_9:
				if (mUserAccessCode.getText().length() < USER_PIN_MAX_CHAR) {
					mUserAccessCode.append("9");
				}
				break;
			case R.id.btn_keypad_c:
				onRefreshDotAll(mUserAccessCode);
				break;
		}

		// Restores the button's full opacity 100 ms later as brief press feedback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setAlpha(1f);
			}
		}, 100);
	}

	/**
	 * The parameter shadows the field of the same name; all four dots return to the empty image
	 * and the text is cleared.
	 */
	public void onRefreshDotAll(EditText mUserAccessCode) {
		imgRound_1.setBackgroundResource(R.drawable.ic_round);
		imgRound_2.setBackgroundResource(R.drawable.ic_round);
		imgRound_3.setBackgroundResource(R.drawable.ic_round);
		imgRound_4.setBackgroundResource(R.drawable.ic_round);
		mUserAccessCode.setText("");
	}

	/**
	 * Starts the system recents component with the toggle action as a new task with no animation.
	 * It runs only from windowCloserRunnable once that component is already on top.
	 */
	final void toggleRecents(){
		Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
		closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
		closeRecents.setComponent(recents);
		startActivity(closeRecents);
		overridePendingTransition(0, 0);
		getWindow().setWindowAnimations(0);
	}

	/**
	 * Posts one update to the UI thread; "hh" gives a 12-hour clock with no AM/PM marker.
	 * Formatting errors are logged and leave the views unchanged.
	 */
	public void TimeManagement(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try {
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
					String dateString = simpleDateFormat.format(calendar.getTime());
					textViewTime.setText(dateString);

					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM  d");
					String dateString2 = simpleDateFormat2.format(calendar.getTime());
					textViewDate.setText(dateString2);

					SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("EEEE");
					String dateString3 = simpleDateFormat3.format(calendar.getTime());
					textViewDay.setText(dateString3);
				} catch (Exception e) {
					Log.e("Zipper", ""+e);
				}
			}
		});
	}

	/**
	 * Runs the shake animation on the keypad table passed in by the PIN watcher.
	 */
	public void animWrongPASS(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_shake_wrong_pass));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus loss schedules the recents check 250 ms later; gaining focus does nothing.
		if (!hasFocus) {
			windowCloseHandler.postDelayed(windowCloserRunnable, 250);
		}
	}

	/**
	 * Lights only the dot matching the current length; earlier dots stay lit until onRefreshDotAll
	 * resets them. Lengths 0 or above 4 change nothing.
	 */
	public void changeRoundPinBG(int length) {
		if (length == 1)
			imgRound_1.setBackgroundResource(R.drawable.ic_round_select);
		else if (length == 2)
			imgRound_2.setBackgroundResource(R.drawable.ic_round_select);
		else if (length == 3)
			imgRound_3.setBackgroundResource(R.drawable.ic_round_select);
		else if (length == 4)
			imgRound_4.setBackgroundResource(R.drawable.ic_round_select);
	}

	/**
	 * Joins two bitmaps horizontally: width is the sum, height is the first bitmap's. The second
	 * is drawn at x = c.getWidth(), so a taller second bitmap is cut off at the bottom.
	 */
	public Bitmap combineImages(Bitmap c, Bitmap s) {
		Bitmap cs = null;
		int width, height;
		width = c.getWidth() + s.getWidth();
		height = c.getHeight();

		cs = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(c, 0f, 0f, null);
		comboImage.drawBitmap(s, c.getWidth(), 0f, null);
		return cs;
	}
}
