/*
 * A game level whose board comes from a plist asset: it keeps the asset path and pack id given by
 * the collection's loader, opens that path from the app assets on request, and fills new tiles
 * with dummy tiles that have no modifier.
 */
package com.selneto.amathing.level;

import android.content.Context;

import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Tile;

import java.io.IOException;
import java.io.InputStream;

public class PuzzleLevel extends GameLevel {
	protected String packId_;
	protected String filePath_;
	
	public PuzzleLevel(GameFactory gameFactory, String packId, int id, String filePath, boolean done) {
		super(gameFactory, id, done);
		this.filePath_ = filePath;
		this.packId_ = packId;
	}

	public String getPackId() {
		return this.packId_;
	}
	
	public InputStream getInputStream(Context context) throws IOException {
		// The path is relative to the assets root, in the form puzzles_free/<pack
		// dir>/puzzle-01.plist that the collection writes to the database.
		return context.getAssets().open(filePath_);
	}

	@Override
	public Tile createNewTile() {
		return new Tile()
        .setType(Tile.TileType.TILE_TYPE_DUMMY)
        .setModifier(Tile.TileModifier.TILE_MODIFIER_NONE);
	}
}
