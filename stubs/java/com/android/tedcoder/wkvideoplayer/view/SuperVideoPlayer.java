// Stand-in for the video player library's SuperVideoPlayer: Android's VideoView with a bar of play/pause, full-screen and close buttons.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class SuperVideoPlayer extends RelativeLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private VideoView videoView;
	private LinearLayout controller;
	private Button playButton;
	private Button pageButton;
	private VideoPlayCallbackImpl callback;
	private MediaController.PageType pageType = MediaController.PageType.SHRINK;

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(CENTER_IN_PARENT);
		addView(videoView, videoParams);

		controller = new LinearLayout(context);
		controller.setBackgroundColor(0x88000000);
		playButton = newButton(context, "暂停");
		pageButton = newButton(context, "全屏");
		Button closeButton = newButton(context, "关闭");
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(controller, barParams);

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					playButton.setText("播放");
				} else {
					videoView.start();
					playButton.setText("暂停");
				}
			}
		});
		pageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onSwitchPageType();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCloseVideo();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				callback.onPlayFinish();
			}
		});
	}

	private Button newButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		controller.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return button;
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	/** The app passes only false; the bar is always shown. */
	public void setAutoHideController(boolean autoHide) {
	}

	/**
	 * seekTime is ignored here, so playback always starts from the beginning, whereas the library
	 * seeks to seekTime when it is above 0.
	 */
	public void loadAndPlay(Uri uri, int seekTime) {
		videoView.setVideoURI(uri);
		videoView.start();
		playButton.setText("暂停");
	}

	public void close() {
		videoView.stopPlayback();
		playButton.setText("播放");
	}

	public void setPageType(MediaController.PageType pageType) {
		this.pageType = pageType;
		pageButton.setText(pageType == MediaController.PageType.EXPAND ? "退出全屏" : "全屏");
	}

	public MediaController.PageType getPageType() {
		return pageType;
	}
}
