package com.selneto.amathing.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Button;

/*
 *  A toggle button drawn inside a WindowView
 */
public class OptionButton extends Button {
	/**
	 * All four coordinates are percentages of the window, converted to view pixels through X and Y
	 * on every draw and touch.
	 */
	protected WindowView scr_;							// the screen
	protected float lef_, top_, rig_, bot_;				// button coordinates
	protected Paint paint_;
	protected Bitmap unselectedIcon_;					// bitmap used when the button is not toggled
	protected Bitmap selectedIcon_;						// bitmap used when the button is toggled
	protected boolean drawDotNow_;						// in the middle draw the dot
	protected boolean drawDot_;
	protected BlurMaskFilter blur_;
	protected boolean selected_;

	/*
	 * Create the button and load the bitmaps for its graphics
	 */
	public OptionButton(WindowView container, int unselected, int selected, float lef, float top, float rig, float bot) {
		super(container.getContext());
		scr_ = container;
		lef_ = lef; top_ = top;
		rig_ = rig; bot_ = bot;
		
		// load the bitmaps
		unselectedIcon_ = BitmapFactory.decodeResource(scr_.getResources(), unselected);
		selectedIcon_ = BitmapFactory.decodeResource(scr_.getResources(), selected);
		selected_ = false;
	}
	
	//******************************************************************
	// is the button toggled on?
	public boolean isToggledOn() {
		return selected_;
	}
	
	//********************************************************************
	// set the toggle of the button on or off
	public void setToggled(boolean toggledOn) {
		selected_ = toggledOn;
	}
	
	public void setDrawDotOnPressed(boolean drawDot) {
		drawDot_ = drawDot;
	}
	
	//********************************************************************
	// When the view is invalidated, the paint calls this function to update itself
	@Override
	public void onDraw(Canvas canvas) {
		// The paint and blur are built lazily because their size depends on the window scale,
		// which is only known once the container has been laid out.
		if ( getVisibility() == VISIBLE ) {
			// create the paint if this is the first time here
			if (paint_ == null) {
				paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint_.setFilterBitmap(true);
				paint_.setColor(Color.WHITE);
				// Blur radius equals 5% of the window width, e.g. 24 pixels for a 480-wide window.
				blur_ = new BlurMaskFilter( (scr_.X(5) - scr_.X(0))  , BlurMaskFilter.Blur.NORMAL);				
			}
			
			// If we drew the dot now, then draw a blur circle
			if (drawDotNow_) {
				paint_.setMaskFilter(blur_);
				canvas.drawCircle(scr_.X((lef_+rig_)/2), scr_.Y((top_+bot_)/2), scr_.X(5)-scr_.X(0), paint_);
				paint_.setMaskFilter(null);
				drawDotNow_ = false;
			}

			// draw the button
			canvas.drawBitmap(selected_? selectedIcon_ : unselectedIcon_, null, new RectF(scr_.X(lef_),scr_.Y(top_),scr_.X(rig_),scr_.Y(bot_)), paint_);
		}
	}
	
	
	//********************************************************************
	// process an event from the user on the touch screen
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The hit test uses window coordinates, not this view's bounds, because the container
		// hands every touch to each child unchanged.
		if (event.getX() >= scr_.X(lef_) && event.getX() <= scr_.X(rig_) &&
			event.getY() >= scr_.Y(top_) && event.getY() <= scr_.Y(bot_)) {
	    	// Each release inside the rectangle flips the toggle; a release outside is ignored
	    	// even if the press began inside.
	    	if (event.getAction() == MotionEvent.ACTION_UP) {
	        	// change toggle state
	        	selected_ = !selected_;
	        	drawDotNow_ = false;
	        	performClick();
	        	// The container is invalidated because it draws its children itself.
	        	scr_.invalidate();
	 	       	return true;
	    	} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    		if ( drawDot_ == true )
	    			drawDotNow_ = true;
	        	scr_.invalidate();
	 	       	return true;
	    	}
		}
	    // Returning false lets the container offer the event to the next child.
	    return false;     
	}
}
