/*
 * Shows a full-width popup anchored to the top of a parent view while a voice note records,
 * holding a countdown label, a second label and an image. show() resets the count and the image,
 * and refresh() writes the formatted count into both labels. setImage() animates the main label
 * between two positions. hidden() dismisses the popup and cancels the delayed swap, and
 * isShowing() reports the flag that show() and hidden() maintain.
 */
package com.sollevex.activitys;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollevex.common.util.TimeUtil;
import com.sollevex.main.R;

/**
 * @descreption 语音记事录音对话框　
 */
public class RecordPopupWindow {

	private TextView mTextView;
	private TextView mTextViewPase;
	private View mVParent;
	private PopupWindow mPopupWindow = null;
	private int mCount;
	private LayoutInflater mInflater;
	private LinearLayout mLlPopupWindow;
	private ImageView mImageView;

	private Handler mHandler = new Handler();
	private boolean isShowing = false;

	/**
	 * Runs 700 ms after an upward slide, once the 500 ms animation has ended, to reveal the second
	 * label and swap the image. It is removed on every setImage and hidden call, so a stale run
	 * cannot show it later.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mTextViewPase.setVisibility(View.VISIBLE);
			mImageView.setImageResource(R.drawable.voice_record);
		}
	};

	public RecordPopupWindow(Context context, View v) {
		mVParent = v;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.popupwindow, null);

		// The popup height is the wallpaper's desired minimum height minus the parent's btn_bottom
		// layout height and 100 pixels, so the parent must contain btn_bottom.
		int height = context.getWallpaperDesiredMinimumHeight()
				- v.findViewById(R.id.btn_bottom).getLayoutParams().height-100;
		mPopupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, height);

		mTextView = (TextView) view.findViewById(R.id.voicerecord_countdowntime);
		mTextViewPase = (TextView) view
				.findViewById(R.id.voicerecord_countdowntime_pase);

		mLlPopupWindow = (LinearLayout) view
				.findViewById(R.id.llPopupWindow);
		mTextViewPase.setVisibility(View.INVISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		mImageView = (ImageView) view.findViewById(R.id.imageView1);
	}

	// 显示
	public void show() {
		mTextViewPase.setVisibility(View.INVISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		mImageView.setImageResource(R.drawable.voice);
		mPopupWindow.showAtLocation(mVParent, Gravity.TOP, 0, 0);
		// The count is reset on each show, so the label starts from TimeUtil.getLastTime(0).
		mCount =0;
		mTextView.setText(TimeUtil.getLastTime(mCount));
		isShowing = true;
	}

	// 刷新
	public void refresh(int count) {
		mTextView.setText(TimeUtil.getLastTime(count));
		mTextViewPase.setText(TimeUtil.getLastTime(count));
	}

	// 设置内容
	public void setContent(String content) {
		mTextView.setText(content);
		mTextViewPase.setVisibility(View.INVISIBLE);
	}

	public void setImage(boolean isUp) {
		int nHeight = mLlPopupWindow.getHeight();
		int nTextViewPaseHeight = mTextViewPase.getHeight();
		// Before layout the container height is 0, so 300 is assumed and the second label's height
		// is ignored, giving an offset of -(150 - 0) = -150. With 600 and 60 measured, the offset
		// is -(300 - 10) = -290.
		if (nHeight == 0) {
			nHeight = 300;
			nTextViewPaseHeight = 0;
		}
		if (isUp) {
			mHandler.removeCallbacks(mRunnable);
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					-(nHeight / 2 - nTextViewPaseHeight / 6));
			mTranslateAnimation.setDuration(500);
			mTextView.setAnimation(mTranslateAnimation);

			mTextView.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(mRunnable, 700);
		} else {
			// Sliding down runs the same offset back to 0 and restores both labels and the voice
			// image at once.
			mHandler.removeCallbacks(mRunnable);
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE,
					-(nHeight / 2 - nTextViewPaseHeight / 6),
					Animation.ABSOLUTE, 0);
			mTranslateAnimation.setDuration(500);
			mTextView.setAnimation(mTranslateAnimation);
			mTextView.setVisibility(View.VISIBLE);
			mTextViewPase.setVisibility(View.INVISIBLE);

			mImageView.setImageResource(R.drawable.voice);
		}
	}
	
	public boolean isShowing(){
		
		if(isShowing){
			return true;
		}else{
			return false;
		}
		
	}

	public void hidden() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mHandler.removeCallbacks(mRunnable);
		isShowing = false;
		
	}

}
