/*
 * Plays a decoded Movie as an animation inside a View. The movie is scaled to fit the measured
 * bounds, centered, clipped to a rounded rectangle, and an optional bitmap is drawn on top.
 * onMeasure picks the scale and the scaled movie size, onLayout turns these into centering offsets
 * and the clip path, and onDraw derives the frame time from the uptime clock. Each animated draw
 * schedules the next invalidation while the visible flag is set, and the visibility callbacks
 * update that flag and restart the loop.
 */
package com.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private boolean visible = true;
	private int gifResId;
	private Movie movie;
	/**
	 * Read by onDraw. While true, the frame at the last movieTime is redrawn and no further frame
	 * is scheduled.
	 */
	private volatile boolean paused;
	/**
	 * Uptime in milliseconds of the first animated draw. 0 means the animation has not started.
	 */
	private long movieStart;
	private int movieTime;
	private int movieWidth;
	private int movieHeight;
	private float scale;
	private float offsetX;
	private float offsetY;

	int roundRadius;
	
	private Bitmap ad;
	private Path clipPath = new Path();

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);

	}

	@SuppressLint("NewApi")
	private void postInvalidateIfVisible() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.postInvalidateOnAnimation();
			} else {
				this.invalidate();
			}
		}
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Draws in software, so Movie.draw and canvas.clipPath run on a software canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		if (attrs != null) {
			// gifId is read without a namespace. A value of 0 means no movie is loaded at
			// construction.
			gifResId = attrs.getAttributeResourceValue(null, "gifId", 0);
		}
		if (gifResId > 0) {
			setGifResource(gifResId);
		}
	}

	private void drawFrame(Canvas canvas) {
		movie.setTime(movieTime);
		canvas.save();
		// The clip is applied before scaling, so clipPath stays in view pixels. The offsets are
		// divided by scale because the canvas scales the draw position back up.
		canvas.clipPath(clipPath);
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	private void updateTime() {
		final long currTime = SystemClock.uptimeMillis();
		if (movieStart == 0) { // first time
			movieStart = currTime;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = 1000;
		}
		// Elapsed time wraps at the movie length, and a duration of 0 is treated as one second. A
		// start of 5000, a current time of 7300 and a duration of 1000 give a frame time of 300.
		movieTime = (int) ((currTime - movieStart) % duration);
	}

	public int getGifResource() {
		return gifResId;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateTime();
				drawFrame(canvas);
				postInvalidateIfVisible();
			} else {
				drawFrame(canvas);
			}
		}
		if (ad != null) {
			// Drawn after the movie, at the view's top-left and outside the clip, so it covers the
			// frame.
			canvas.drawBitmap(ad, 0, 0, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Centers the scaled movie. A 400x300 view with a 400x200 movie gives offsets of 0 and 50.
		offsetX = (getWidth() - movieWidth) / 2.0f;
		offsetY = (getHeight() - movieHeight) / 2.0f;
		clipPath.reset();
		RectF rectF = new RectF(offsetX, offsetY,  getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// roundRadius is in unscaled movie pixels and is multiplied by the current scale.
		clipPath.addRoundRect(rectF, roundRadius * scale,roundRadius * scale, Path.Direction.CW);
		visible = getVisibility() == VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize;
		int w;
		int h;
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			float scaleH = 1f;
			float scaleW = 1f;

			// An UNSPECIFIED dimension keeps its ratio at 1. When both are unspecified, the movie
			// keeps its own size.
			if (widthMode != MeasureSpec.UNSPECIFIED) {
				widthSize = MeasureSpec.getSize(widthMeasureSpec);
				scaleW = (float) movieWidth / widthSize;
			}
			if (heightMode != MeasureSpec.UNSPECIFIED) {
				heightSize = MeasureSpec.getSize(heightMeasureSpec);
				scaleH = (float) movieHeight / heightSize;
			}
			// Fits both bounds. A 200x100 movie in 400x400 gives scaleW 0.5, scaleH 0.25 and scale
			// 2, so it measures 400x200.
			scale = 1.0f / Math.max(scaleW, scaleH);
			this.movieWidth = (int) (movieWidth * scale);
			this.movieHeight = (int) (movieHeight * scale);
			w = this.movieWidth + getPaddingLeft() + getPaddingRight();
			h = this.movieHeight + getPaddingTop() + getPaddingBottom();
		} else {
			w = getSuggestedMinimumWidth();
			h = getSuggestedMinimumHeight();

		}
		setMeasuredDimension(w, h);
	}

	@SuppressLint("NewApi")
	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		postInvalidateIfVisible();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		postInvalidateIfVisible();
	}
	

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		postInvalidateIfVisible();
	}
	
	public void setAd(Bitmap bitmap){
		ad = bitmap;
		postInvalidate();
	}

	public void setGifInputStream(InputStream stream) {
		// The caller keeps ownership of the stream, which is not closed here. requestLayout
		// re-measures so that scale and offsets match the new movie.
		movie = Movie.decodeStream(stream);
		requestLayout();
	}

	public void setGifResource(int resId) {
		this.gifResId = resId;
		// try-with-resources closes the raw resource stream. An IOException is only printed, and
		// the layout request still follows.
		try (InputStream stream = getResources().openRawResource(gifResId)) {
			movie = Movie.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestLayout();
	}

	public void setRoundRadius(int roundRadius) {
		// Takes effect only at the next onLayout, because the clip path is built there.
		this.roundRadius = roundRadius;
	}
}
