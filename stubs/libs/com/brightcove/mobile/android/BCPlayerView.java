/*
 * Stand-in (not the real library): the video player view of the Brightcove Android player
 * library (com.brightcove.mobile.android.BCPlayerView). It decodes and shows no video: it keeps
 * a play position that runs with the real clock, so the app's player screens can run. Written
 * from the callers in this project (VideoPlayerActivity and its layout, CheckVideoStatus).
 */
package com.brightcove.mobile.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brightcove.mobile.mediaapi.model.Video;

/**
 * A player that shows the loaded video's name on black. After start() the position advances
 * with the system clock until it reaches the video's length, where playing stops. Its getters
 * may be called from any thread.
 */
public class BCPlayerView extends View {
	private final Paint textPaint = new Paint();
	private Video video;
	private boolean playing;
	private long startedAtNanos;

	public BCPlayerView(Context context) {
		super(context);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
	}

	public BCPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
	}

	/** Takes the video to play, at position 0, not playing. */
	public synchronized void load(Video video) {
		this.video = video;
		playing = false;
		postInvalidate();
	}

	/** Plays the loaded video from position 0. */
	public synchronized void start() {
		playing = true;
		startedAtNanos = System.nanoTime();
	}

	/** True from start() until the position reaches the duration. */
	public synchronized boolean isPlaying() {
		return playing && getCurrentPosition() < getDuration();
	}

	/** The loaded video's length in milliseconds; 0 with no video. */
	public synchronized int getDuration() {
		return video == null ? 0 : (int) video.getLength();
	}

	/** Milliseconds played since start(), at most the duration; 0 before start(). */
	public synchronized int getCurrentPosition() {
		if (!playing) return 0;
		long played = (System.nanoTime() - startedAtNanos) / 1000000L;
		return (int) Math.min(played, getDuration());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Video shown;
		synchronized (this) {
			shown = video;
		}
		if (shown != null && shown.getName() != null) {
			canvas.drawText(shown.getName(), 10, getHeight() / 2, textPaint);
		}
	}
}
