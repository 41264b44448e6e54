/*
 * Holds a fixed grid of tile references, stored column-major as cells_[column][row]. Tiles can be
 * reached either by column and row or by one linear index that runs along a row before moving to
 * the next.
 */
package com.selneto.amathing.model;

public class Board {

	protected Tile[][] cells_;

	
	public Board(int columns, int rows){
		cells_ = new Tile[columns][rows];
	}
	

	public Board(Board copyFrom){
		cells_ = new Tile[copyFrom.getNumColumns()][copyFrom.getNumRows()];
		for(int i=0; i<copyFrom.getNumRows(); i++){
			for(int j=0; j<copyFrom.getNumColumns(); j++){
				// The grid array is new, but each cell receives the same Tile reference as the
				// source, so the two boards share their tiles.
				cells_[j][i] = copyFrom.getTile(j, i);
			}
		}
	}
	
	public void setTile(Tile tile, int column, int row) {
		cells_[column][row] = tile;
	}


	public void setTile(Tile tile, int position) {
		// Linear index: column = position % columns, row = position / columns. With 4 columns,
		// position 6 is column 2, row 1. Unlike getTile(column, row), there is no bounds check
		// here.
		cells_[position % cells_.length][position / cells_.length] = tile;
	}

	public Tile getTile(int position) 
	{
		return cells_[position % cells_.length][position / cells_.length];
	}

	public Tile getTile(int column, int row) 
	{
		// Out-of-range coordinates return null instead of throwing.
		return (column >= 0 && column < cells_.length && row >= 0 && row < cells_[0].length) ?
				cells_[column][row] :
					null;
	}

	public int getNumColumns() 
	{
		return cells_.length;
	}

	public int getNumRows() 
	{
		return cells_.length != 0 ?
				cells_[0].length :
					0;
	}

	public int getNumEqualities(){
		int count = 0;
		// Every cell must hold a tile; an empty cell makes getType() throw a NullPointerException.
		for(int i=0; i<getNumRows()*getNumColumns(); i++)
			if(getTile(i).getType() == Tile.TileType.TILE_TYPE_EQUALS)
				count++;

		return count;
	}

	public int getNumWildcards(){
		int count = 0;
		for(int i=0; i<getNumRows()*getNumColumns(); i++)
			if(getTile(i).getType() == Tile.TileType.TILE_TYPE_WILDCARD)
				count++;

		return count;
	}
}
