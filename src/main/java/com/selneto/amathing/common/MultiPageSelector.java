/*
 * Shows a horizontal row of page dots and tracks which one is selected. setNumPages rebuilds one
 * Indicator child per page, and the selector listens to every dot. A tap on a dot selects that
 * dot, lights only its child, and then passes the selector itself to any listener set through
 * setOnClickListener.
 */
package com.selneto.amathing.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selneto.amathing.R;

public class MultiPageSelector extends LinearLayout implements View.OnClickListener {
	protected int numPages_;
	protected int selected_;
	protected View.OnClickListener listener_;
	
	public MultiPageSelector(Context context) {
		super(context);
		
		initialize();
	}
	
	public MultiPageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}
	
	private void initialize() {
		numPages_ = 0;
		
		setOrientation(HORIZONTAL);
	}

	public void setNumPages(int numPages) {
		// A negative count leaves the row unchanged, while zero removes every dot.
		if ( numPages >= 0 ) {
			numPages_ = numPages;
			createIndicators();
		}
	}
	
	/**
	 * The listener is only stored here, not handed to the layout, so it fires only after a dot tap
	 * and receives the selector rather than the dot.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		listener_ = listener;
	}
	
	protected void createIndicators() {
		removeAllViews();
		
		for ( int i = 0; i < numPages_; i++ ) {
			Indicator dot = new Indicator(getContext(),i);
			addView(dot);
			dot.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		setSelected(((Indicator)v).getPosition());
		
		if ( listener_ != null ) {
			listener_.onClick(this);
		}
	}

	public void setSelected(int position) {
		// The position is kept even if no child matches it: with three dots, setSelected(5) leaves
		// every dot unlit while getSelected returns 5.
		selected_ = position;
		for ( int i = 0; i < getChildCount(); i++ ) {
			Indicator indicator = (Indicator)getChildAt(i);
			indicator.setSelected(position == i);
		}
	}
	
	public int getSelected() {
		return selected_;
	}

	public class Indicator extends Button {
		protected int position_; 
		protected Bitmap on_;
		protected Bitmap off_; 
		protected RectF rectf_;
		protected Paint paint_;

		public Indicator(Context context, int position) {
			super(context);
			position_ = position;
			
			paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
			// An alpha of 0x80 draws the dot bitmaps at about half opacity.
			paint_.setColor(0x80ffffff);
			
			setBackgroundColor(Color.TRANSPARENT);
			
			on_ = BitmapFactory.decodeResource(getResources(), R.drawable.dot_on);
			off_ = BitmapFactory.decodeResource(getResources(), R.drawable.dot_off);
			rectf_ = new RectF();
	
		}
		
		public int getPosition() {
			return position_;
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			// The bitmap is drawn in a square the size of the view's height, anchored at the
			// top-left corner. With a height of 20 it fills 0..20 on both axes, whatever the
			// button's width.
			float dim = getHeight();
			
			rectf_.set(0,0,dim,dim);
			canvas.drawBitmap((isSelected()) ? on_ : off_, null, rectf_, paint_);
		}
	}
}
