package com.selneto.amathing.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Shows a rectangle of a source image, given in percent of that image, scaled to fit the view
 * while keeping its aspect ratio; children place themselves in percent of that fitted area.
 */
public class WindowView extends ViewGroup {

	protected Bitmap sourceImage_;
	protected Bitmap windowImage_;
	protected RectF window_;
	protected RectF windowFill_;
	protected Rect windowFrame_;
	protected float xOffset_, yOffset_;
	protected float xMax_, yMax_;
	protected Paint paint_;
	protected int imageWidth_, imageHeight_;
	
	public WindowView(Context context) {
		super(context);
        setWillNotDraw(false);
	}
	
	public WindowView(Context context, AttributeSet attrs) {
		super(context, attrs);		
        setWillNotDraw(false);
	}
	
	//**********************************************************
	// create the bitmap showing the window from a source image and a size
	public void setWindowImage(Bitmap sourceImage, RectF window) {
		// load into image buffer
		sourceImage_ = sourceImage;
		imageWidth_ = sourceImage.getWidth();
		imageHeight_ = sourceImage.getHeight();
		// Percent bounds become pixels, e.g. left 10 on a 1000-pixel-wide image gives 100.
		window_ = new RectF(sourceImage.getWidth()*window.left*.01f,sourceImage.getHeight()*window.top*.01f,sourceImage.getWidth()*window.right*.01f,sourceImage.getHeight()*window.bottom*.01f);
 	
		calculateWindow(imageWidth_,imageHeight_);
	
		replaceWindowImage(sourceImage);
	}
	
	public void setWindowFrame(int width, int height, RectF window) {
		imageWidth_ = width;
		imageHeight_ = height;
		window_ = new RectF(imageWidth_*window.left*.01f,imageHeight_*window.top*.01f,imageWidth_*window.right*.01f,imageHeight_*window.bottom*.01f);
		calculateWindow(imageWidth_,imageHeight_);
	}
	
	/**
	 * The old cached frame is dropped so the next draw rebuilds it from the new source.
	 */
	public void replaceWindowImage(Bitmap sourceImage) {
		sourceImage_ = sourceImage;
		recycle();
	}
	
	public void recycle() {
		if (windowImage_ != null)
		{
			windowImage_.recycle();
			windowImage_ = null;
			System.gc();
		}
	}
	
	protected void calculateWindow(int imageWidth, int imageHeight) {
		float vw = getWidth();
		float vh = getHeight();
		
		// Before layout the size is zero; onSizeChanged repeats this once it is known.
		if ( vw == 0 || vh == 0 )
			return;

		float ww = window_.width();
		float wh = window_.height();
		
		float war = ww/wh;
		
		// calculate the max range
		if ( vw/vh < war ) {
			xOffset_ = 0;
			xMax_ = vw;
			yMax_ = vw/war;
			yOffset_ = (vh-yMax_)/2;
		} else {
			yOffset_ = 0;
			yMax_ = vh;
			xMax_ = vh*war;
			xOffset_ = (vw-xMax_)/2;
		}
		
		// determine the window frame in the input image to extract
		windowFrame_ = new Rect( 	(int)(-xOffset_*(window_.right-window_.left)/xMax_ + window_.left),
									(int)(-yOffset_*(window_.bottom-window_.top)/yMax_ + window_.top),
									(int)(xOffset_*(window_.right-window_.left)/xMax_ + window_.right),
									(int)(yOffset_*(window_.bottom-window_.top)/yMax_ + window_.bottom));
		
		// determine the portion of the view to draw the window on
		windowFill_ = new RectF( (windowFrame_.left < 0)?-windowFrame_.left * xMax_/ww : 0,
									(windowFrame_.top < 0)?-windowFrame_.top * yMax_/wh : 0,
									vw - ((windowFrame_.right > imageWidth)?(windowFrame_.right-imageWidth) * xMax_/ww : 0),
									vh - ((windowFrame_.bottom > imageHeight)?(windowFrame_.bottom-imageHeight) * yMax_/wh : 0));
		
		// clamp the window frame to the bounds of the original image
		if ( windowFrame_.left < 0 ) windowFrame_.left = 0;
		if ( windowFrame_.top < 0 )  windowFrame_.top = 0;
		if ( windowFrame_.right > imageWidth )  windowFrame_.right = imageWidth;
		if ( windowFrame_.bottom > imageHeight )  windowFrame_.bottom = imageHeight;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if ( window_ != null ) {
			calculateWindow(imageWidth_,imageHeight_);
			invalidate();
		}
	}
	
	// convert % window coordinates to view coordinates
	public float X(float xPerc) {
		return xOffset_ + xMax_ * xPerc * .01f;
	}
	
	public float Y(float yPerc) {
		return yOffset_ + yMax_ * yPerc * .01f;
	}
	
	// Text sizes scale with the window width, relative to a width of 480
	public float T(float size) {
		return xMax_ * size / 480;
	}
	
	// return the length of a line in the x direction
	public float DX(float xPerc) {
		return X(xPerc) - X(0);
	}
	
	public float DY(float yPerc) {
		return Y(yPerc) - Y(0);
	}

	// Draw the screen whenever the view is invalidated
	@Override
	protected void onDraw(Canvas canvas) {
		if ( windowFill_ == null || windowFrame_ == null )
			return;
		
		if (paint_ == null ) {
			paint_ = new Paint();
			paint_.setAntiAlias(true);
			paint_.setFilterBitmap(true);
			paint_.setColor(Color.BLUE);
		}
		
		// create bitmap showing entire window
		if ( windowImage_ == null ) {
			if ( sourceImage_ != null ) {
				try {
					windowImage_ = Bitmap.createBitmap(getWidth(), getHeight(),Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(windowImage_);
					cv.drawBitmap(sourceImage_, windowFrame_, windowFill_, paint_);
				} catch (Exception e){
				}
			
				// The source is recycled after one use, so a rebuild needs a new image through
				// replaceWindowImage.
				sourceImage_.recycle();
			}
		}
		
		if ( windowImage_ != null )
			canvas.drawBitmap(windowImage_, 0, 0, paint_);
		
		// draw all the child views
        for (int c=0; c<getChildCount(); ++c) {
                // Children are drawn on the full canvas without offset, which is why onLayout
                // places nothing.
                getChildAt(c).draw(canvas);
        }
    }
	
	//**********************************************************************
	// children draw themselves in window coordinates, so nothing is laid out
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	//*************************************************
	// Handle events from the user
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// pass this touching to all the child tiles
		for (int c=0; c<getChildCount(); c++) {
			// The first child that consumes the event stops the loop, so earlier children win
			// overlapping areas.
			if (getChildAt(c).onTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}
	
	//*****************************************
	// draw an image, stretched horizontally to window size
	// (centerX,top), (centerX, bot) defines the length of the image in window % coordinates,
	// where the image is to be drawn.
	public void imageHfix(Canvas canvas, Bitmap image, float centerX, float top, float bot) {
		float w = getWidth();
		float h = getHeight();
		float left, right, bitmapAspect;
		
		// calculate the width of the figure on the canvas
		if ( w/h < windowFill_.width()/windowFill_.height() ) {
			// the image is limited by the width of the canvas, not the window
			bitmapAspect = (float)image.getWidth()/image.getHeight();
			left = X(centerX) - DX(bot-top)*bitmapAspect/2;
			right = X(centerX) + DX(bot-top)*bitmapAspect/2;
		} else {
			// the image is limited by the height of the canvas, not the window
			bitmapAspect = (float)image.getWidth()/image.getHeight();
			left = X(centerX) - DY(bot-top)*bitmapAspect/2;
			right = X(centerX) + DY(bot-top)*bitmapAspect/2;			
		}
		canvas.drawBitmap(image, null, new RectF(left,Y(top),right,Y(bot)), paint_);
	}
}
