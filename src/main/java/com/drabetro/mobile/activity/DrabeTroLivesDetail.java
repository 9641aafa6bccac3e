/*
 * Shows one live item chosen by the intent extra "contentid". onCreate records the item as read in
 * the local deal database and starts a LiveDetailLoader thread. That thread stores the fetched
 * detail in the shared detail field, and handler message 1 then fills the text views, cover image
 * and video path on the UI thread. Tapping the cover, the play button or the open button runs
 * startPlayback, which needs a network, a playable detail and a video URL. A right swipe closes
 * the screen, Back goes to the video view, and the volume keys change the music stream.
 */
package com.drabetro.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.drabetro.mobile.R;
import com.drabetro.mobile.exception.ApiException;
import com.drabetro.mobile.entity.ImageInfo;
import com.drabetro.mobile.entity.LiveDetail;
import com.drabetro.mobile.entity.NewsDealItem;
import com.drabetro.mobile.db.NewsDealDBHelper;
import com.drabetro.mobile.util.ActivityStack;
import com.drabetro.mobile.util.ActivityUtils;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ViewStateHelper;
import com.drabetro.mobile.view.VideoPlayView;

public class DrabeTroLivesDetail extends DrabeTroAbscractActivity implements OnClickListener, OnTouchListener {
	private ImageView			coverImage;
	private ImageButton			playButton;
	private Button				openButton;
	private TextView			sourceTitleView;
	private TextView			detailTitleView;
	private TextView			descriptionView;
	private VideoPlayView		videoView;
	private Activity			activity;
	private int					contentId		= 0;
	/**
	 * Starts as an empty LiveDetail so startPlayback can run before the loader finishes; the
	 * loader thread replaces it.
	 */
	LiveDetail					detail			= new LiveDetail();
	Toast						toast;

	/**
	 * Once isScrolling is true it stays true until the next press. Otherwise a move counts as
	 * scrolling only past 10 px horizontally: with startX 100, x 105 gives false and x 115 gives
	 * true.
	 */
	private boolean isMovedBeyondSlop(MotionEvent event) {
		boolean moved = Math.abs(event.getX() - startX) > 10;
		return isScrolling || moved;
	}

	private Handler	handler	= new Handler() {

								private ImageInfo	imageInfo;

								@Override
								public void handleMessage(Message msg) {
									switch (msg.what) {
										case 0:
											try {
												BitmapFactory.Options options = new BitmapFactory.Options();
												options.inSampleSize = 1;
												Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.getPath(), options);
												coverImage.setImageBitmap(bitmap);
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case 1:
											if (detail == null) {
												return;
											}
											// The source view is only hidden here, while the title
											// and description views are also set back to visible
											// when they have text.
											if (AppUtils.isEmpty(detail.getSource())) {
												sourceTitleView.setVisibility(View.GONE);
											} else {
												sourceTitleView.setText(detail.getSource());
											}
											if (AppUtils.isEmpty(detail.getTitle())) {
												detailTitleView.setVisibility(View.GONE);
											} else {
												detailTitleView.setVisibility(View.VISIBLE);
												detailTitleView.setText(detail.getTitle());
											}
											if (AppUtils.isEmpty(detail.getDescription())) {
												descriptionView.setVisibility(View.GONE);
											} else {
												descriptionView.setVisibility(View.VISIBLE);
												descriptionView.setText(detail.getDescription());
											}
											// Loads the thumbnail with the vedio_loading
											// placeholder and gives the video view its path ahead
											// of any play tap.
											AppUtils.displayImage(AppUtils.getImageLoader(), detail.getThumbUrl(), coverImage, AppUtils.getDisplayOptions(R.drawable.vedio_loading));
											videoView.setVideoPath(detail.getVideoUrl());
											break;
										case 2:
											// One Toast instance is reused, so repeated messages
											// replace its text instead of stacking.
											toast.setText(R.string.wrong_data_null);
											toast.show();
											break;
									}
								}

							};

	/**
	 * Fetches the detail off the UI thread. On ApiException message 2 reports the missing data, and
	 * the views keep their layout defaults.
	 */
	public class LiveDetailLoader extends Thread
	{
		/**
		 * run reads the activity's contentId instead of this field; onCreate passes the same value
		 * to both.
		 */
		int	contentId;

		public LiveDetailLoader(int contentId) {
			super();
			this.contentId = contentId;
		}

		@Override
		public void run() {
			try {
				// detail is written on this thread and read on the UI thread once message 1
				// arrives, so the message is sent only after the assignment.
				detail = DrabeTro.getApi().getLiveDetail(DrabeTroLivesDetail.this.contentId);
				AppUtils.sendMessage(handler, 1);
			} catch (ApiException e) {
				AppUtils.sendMessage(handler, 2);
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.send_btn:
			// The open button, the cover image and the play button all start playback the same
			// way.
			case R.id.surfaceView:
			case R.id.vedio_play_btn:
				startPlayback();
				break;
			case R.id.cancel_btn:
				finish();
				ActivityUtils.applyTransition(activity, 1);
				break;
		}
	}

	/**
	 * startX and startY are recorded on each press; downX and downTime hold the same press for the
	 * swipe check on release.
	 */
	private float	startX, startY;
	float			downX;
	long			downTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.add(this);
		activity = this;
		ViewStateHelper.init(activity);
		openButton = (Button) findViewById(R.id.send_btn);
		openButton.setOnClickListener(this);
		openButton.setText(getString(R.string.newsLivesOpen));

		TextView backButton = (TextView) findViewById(R.id.cancel_btn);
		backButton.setOnClickListener(this);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.all_layout);
		ViewStateHelper.setIconText(activity, backButton, R.string.txicon_goback_btn);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.liveDetail));

		// The root layout and dec_layout both take touches so a swipe anywhere on them can close
		// the screen.
		layout.setOnTouchListener(this);
		findViewById(R.id.dec_layout).setOnTouchListener(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		playButton = (ImageButton) findViewById(R.id.vedio_play_btn);
		playButton.setOnClickListener(this);
		coverImage = (ImageView) findViewById(R.id.surfaceView);
		coverImage.setOnClickListener(this);
		sourceTitleView = (TextView) findViewById(R.id.video_from_title);
		detailTitleView = (TextView) findViewById(R.id.video_detail_title);
		descriptionView = (TextView) findViewById(R.id.description_tv);
		videoView = (VideoPlayView) findView(R.id.play_view);
		// A contentid of 0 counts as missing, and the field keeps 0.
		if (getIntent().getIntExtra("contentid", 0) != 0) {
			contentId = getIntent().getIntExtra("contentid", 0);
		}
		if (contentId != 0) {
			NewsDealItem newsDealItem = new NewsDealItem();
			newsDealItem.setContentId(contentId);
			newsDealItem.setCollectState(0);
			newsDealItem.setReadState(1);
			NewsDealDBHelper dealDBHelper = new NewsDealDBHelper(this);
			// Inserts the record only if none exists for this id, marking it read (1) and not
			// collected (0).
			if (!dealDBHelper.exists(contentId)) {
				dealDBHelper.insert(newsDealItem);
			}
			dealDBHelper.close();
			// Without a network no load starts and no message is sent, so the views keep their
			// layout defaults.
			if (AppUtils.isNetworkAvailable(activity)) {
				new LiveDetailLoader(contentId).start();
			}
		} else {
			// With no id, message 2 shows the missing-data toast.
			AppUtils.sendMessage(handler, 2);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_live_detail;
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();
	}

	private boolean	isScrolling	= false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// This result is returned unless the swipe below closes the screen. The press is always
		// taken, so the move and lift of a swipe are delivered here too.
		boolean result = super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AppUtils.log("lastTouchX" + startX);
				startX = event.getX();
				startY = event.getY();
				downX = event.getX();
				downTime = event.getEventTime();
				isScrolling = false;
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				isScrolling = isMovedBeyondSlop(event);
				break;
			case MotionEvent.ACTION_UP:
				float x = event.getX();
				long time = event.getEventTime() - downTime;
				float distance = Math.abs(downX - x);
				float distanceY = Math.abs(startY - event.getY());
				AppUtils.log("Touch Event" + "========" + "Distance: " + distance + "px " + "Time: " + time + "ms");
				// 向右滑动足够距离时关闭页面
				if (downX < x && distance > 200 && distanceY < 100) {
					finish();
					ActivityUtils.applyTransition(activity, 1);
					return true;
				}
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * 返回键与音量键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the volume keys are taken here; the volume keys always adjust the music stream
		// with the system volume UI. Other keys get the default handling.
		AudioManager am;
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				/**
				 * 降低音频
				 */
				am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK:
				// When the video view exists, Back is passed to it and the screen is not finished
				// here.
				if (videoView != null) {
					videoView.onBackPressed();
				} else {
					finish();
					ActivityUtils.applyTransition(activity, 1);
				}
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		com.umeng.analytics.MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 开始播放视频
	 */
	private void startPlayback() {
		boolean isNetConnected = AppUtils.isNetworkAvailable(activity);
		if (!isNetConnected) {
			toast.setText(R.string.net_isnot_response);
			toast.show();
			return;
		}
		// The checks run in order: network, then the playable flag, then a non-empty video URL.
		// Only then are the cover and play button hidden and the video view's start handling
		// called.
		if (!detail.isPlayable()) {
			AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.can_not_play));
			return;
		}
		if (AppUtils.isEmpty(detail.getVideoUrl())) {
			AppUtils.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
		} else {
			coverImage.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			videoView.handleStartBtnClick();
		}
	}
}
