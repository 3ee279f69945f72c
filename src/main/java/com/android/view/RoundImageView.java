/*
 * Clips all of an ImageView's drawing to a rectangle whose four corners can have separate radii.
 * The radii come from XML attributes or setRadii, layout rebuilds the clip path for the new
 * bounds, and draw applies that path around the superclass drawing.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.cache.UnitUtil;

public class RoundImageView extends ImageView {

	public RoundImageView(Context context) {
		super(context);
		readAttributes(null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	int topLeftRadius;
	int topRightRadius;
	int bottomLeftRadius;
	int bottomRightRadius;
	RectF rect;
	Path clipPath;

	private void readAttributes(AttributeSet attrs) {
		rect = new RectF();
		clipPath = new Path();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
		}
		if (attrs != null) {
			// radius is in dp, defaults to 3, and is converted with UnitUtil's dpSize; 3 with a
			// dpSize of 2.0 gives 6 pixels. Each corner flag defaults to true. Without attrs every
			// radius stays 0, which gives a plain rectangle.
			int size = attrs.getAttributeIntValue(null, "radius", 3);
			int radius = (int) (UnitUtil.getInstance().dpSize * size);
			topLeftRadius = attrs.getAttributeBooleanValue(null, "leftTop", true) ? radius : 0;
			topRightRadius = attrs.getAttributeBooleanValue(null, "rightTop", true) ? radius : 0;
			bottomLeftRadius = attrs.getAttributeBooleanValue(null, "leftBottom", true) ? radius : 0;
			bottomRightRadius = attrs.getAttributeBooleanValue(null, "rightBottom", true) ? radius : 0;

		}
	}

	public void setRadii(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
		this.topLeftRadius = topLeftRadius;
		this.topRightRadius = topRightRadius;
		this.bottomLeftRadius = bottomLeftRadius;
		this.bottomRightRadius = bottomRightRadius;
		// The clip path is rebuilt with the new radii in the layout() that this requests.
		requestLayout();
		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		// The clip covers everything the superclass draws, including the background.
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		clipPath.reset();
		// the canvas in draw() uses the view's own coordinates
		rect.set(0, 0, r - l, b - t);
		// Path.addRoundRect takes x and y radius pairs clockwise from the top-left, so the
		// bottom-right pair comes before the bottom-left pair.
		float[] radii = new float[] { topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius };
		clipPath.addRoundRect(rect, radii, Path.Direction.CW);
	}

}
