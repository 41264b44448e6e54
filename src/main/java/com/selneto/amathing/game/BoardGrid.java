/*
 * Lays out a grid of TileView children, cols by rows, where tileViews_ keeps the tile for (col,
 * row) at index row * cols + col. createContent must run first to build the tiles; onMeasure then
 * moves the padding once into the border fields and gives every tile the same exact square size
 * derived from the width. layoutTileView places each tile at its cell plus the tile's own shift,
 * and findTouchedCol and findTouchedRow map a touch position back to a cell.
 */
package com.selneto.amathing.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BoardGrid extends ViewGroup
{
	/**
	 * Gap in pixels between neighbouring cells, added in both directions by measuring and layout;
	 * it starts at 0.
	 */
	protected int divSize_ = 0;
	protected int gridCols_;
	protected int gridRows_;
	protected boolean layedout_;
	/**
	 * True when cols equals rows; findTouchedRow then takes the row span from the width.
	 */
	protected boolean squared_;
	protected int borderLeft_ = 0;
	protected boolean bordersTaken_;
	protected int borderTop_;
	protected int borderRight_;
	protected int borderBottom_;
	protected ArrayList<TileView> tileViews_;
	
	public BoardGrid( Context context )
	{
		super( context );
	}
	
	public BoardGrid( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public BoardGrid( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	/**
	 * Rebuilds every tile row by row; for 3 cols and 2 rows it adds 6 tiles, and (col 2, row 1)
	 * lands at index 1 * 3 + 2 = 5.
	 */
	public void createContent( int cols, int rows )
	{
		layedout_ = false;
		gridCols_ = cols;
		gridRows_ = rows;
		squared_ = cols == rows;
		
        removeAllViews();
        if( tileViews_ != null ) 
        	tileViews_.clear();
		tileViews_ = new ArrayList<TileView>();
        for( int r = 0; r < rows; r++  )
        {
        	for( int c = 0; c < cols; c++ )
        	{
        		TileView tileView = new TileView( getContext() );
        		tileViews_.add( tileView );
				this.addView( tileView );
        	}
        }
        this.invalidate();
		
	}
	
	
	/**
	 * Offsets one tile by h and v pixels from its cell and lays it out at once; bringToFront draws
	 * it above its neighbours while it moves.
	 */
	public void shiftTile( int col, int row, float h, float v )
	{
		TileView tileView = tileViews_.get( row * gridCols_ + col );
		tileView.setShift( h, v  );
		tileView.bringToFront();
		layoutTileView( col, row );
	}
	
	/**
	 * Returns -1 left of the border and gridCols_, one past the last column, at or past the right
	 * edge. With width 500, borders 10 and 10, 5 cols and x 250: 5 * 240 / 480 = 2.5, giving
	 * column 2. Divider gaps are not taken out.
	 */
	protected int findTouchedCol( int x )
	{
		float tilesWidth = getWidth() - borderLeft_ - borderRight_;
		float col = gridCols_ * ( x - borderLeft_ ) / tilesWidth;
		
		if( col < 0 )
			return -1;
		return col >= gridCols_? gridCols_: (int)col;
	}
	
	/**
	 * Same mapping for y; gridRows_ comes back at or below the bottom.
	 */
	protected int findTouchedRow( int y )
	{
		float tilesSize;
		if( squared_ )
			tilesSize = getWidth() - borderLeft_ - borderRight_;
		else
			tilesSize = getHeight() - borderTop_ - borderBottom_;
		float row = gridRows_ * ( y - borderTop_ ) / tilesSize;
		
		if( row < 0 )
			return -1;
		return row >= gridRows_? gridRows_: (int)row;
	}
	
	/**
	 * The left edge includes the tile's shift, because layoutTileView adds it.
	 */
	protected int getXofTileView( int col, int row )
	{
		return tileViews_.get( row * gridCols_ + col ).getLeft();
	}
	
	protected int getYofTileView( int col, int row )
	{
		return tileViews_.get( row * gridCols_ + col ).getTop();
	}
	
	/**
	 * Every child gets the same spec, so the order of the child list does not matter here. With
	 * width 500, borders 10 and 10, 5 cols and divSize_ 2: (480 - 8) / 5 = 94, and the 2 left over
	 * from integer division stay unused.
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		if( gridCols_ > 0 && gridRows_ > 0 )
		{
			// The padding is moved once into the border fields and then cleared, so the tiles sit
			// inside the border themselves.
			if( !bordersTaken_ )
			{
				bordersTaken_ = true;
				borderLeft_ = getPaddingLeft();
				borderTop_ = getPaddingTop();
				borderRight_ = getPaddingRight();
				borderBottom_ = getPaddingBottom();
				setPadding( 0, 0, 0, 0 );
			}
			
		    int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		    int tilesWidth = specSizeWidth - borderLeft_ - borderRight_;
		    int divisionsSize = ( gridCols_ - 1 ) * divSize_;
		    int cellWidth = ( tilesWidth - divisionsSize ) / gridCols_;
		    
		    // Measure all the grid views
	        for( int r = 0; r < gridRows_; r++  )
	        {
	        	for( int c = 0; c < gridCols_; c++ )
	        	{
	        		View child = getChildAt( r * gridCols_ + c );
	        		child.measure( MeasureSpec.makeMeasureSpec( cellWidth, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( cellWidth, MeasureSpec.EXACTLY ) );					
	        	}
	        }	
		}
		
    	// Reports exactly the sizes the parent offers, whatever their mode.
    	setMeasuredDimension( MeasureSpec.getSize( widthMeasureSpec ), MeasureSpec.getSize( heightMeasureSpec ) );
	}
	
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		if ( gridCols_ <= 0 && gridRows_ <= 0 )
			return;
		
		for( int row = 0; row < gridRows_; row++ )
		{
			for( int col = 0; col < gridCols_; col++ )
			{
				layoutTileView( col, row );
			}
		}
	}
	
	/**
	 * Recomputes the cell size from the current width as onMeasure does. The measured width also
	 * gives the bottom edge, so tiles stay square. With cell 94, gap 2 and border 10, column 3
	 * starts at 10 + 282 + 6 = 298.
	 */
	protected void layoutTileView( int col, int row )
	{
	    int divisionsSize = ( gridCols_ - 1 ) * divSize_;
	    int cellWidth = ( getWidth() - borderLeft_ - borderRight_ - divisionsSize ) / gridCols_;
	    int childIndex = row * gridCols_ + col;
	    View child = tileViews_.get( childIndex );
	    
		int chLeft = borderLeft_ + col * cellWidth + col * divSize_;
		int chRight = chLeft + child.getMeasuredWidth();
		
		int chTop = borderTop_ + row * cellWidth + row * divSize_;
		int chBottom = chTop + child.getMeasuredWidth();
		
		TileView tile = tileViews_.get( childIndex );
		int shiftWidth = (int)tile.getShiftH();
		int shiftHeight = (int)tile.getShiftV();
		// Shifts are truncated to int, so a tile moved by 12.7 pixels sits 12 pixels off its cell.
		child.layout( chLeft + shiftWidth, chTop + shiftHeight, chRight + shiftWidth, chBottom + shiftHeight );
	}
}
