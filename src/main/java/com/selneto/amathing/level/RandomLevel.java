/*
 * A random-mode level that remembers its slot. Each new tile comes from the game factory, keyed by
 * this level's id.
 */
package com.selneto.amathing.level;

import com.selneto.amathing.model.GameFactory;
import com.selneto.amathing.model.Tile;

public class RandomLevel extends GameLevel {
	protected int slotId_;
	
	public RandomLevel(GameFactory gameFactory, int id, boolean done, int slotId) {
		super(gameFactory, id, done);
		this.slotId_ = slotId;
	}

	@Override
	public Tile createNewTile() {
		return gameFactory_.createTile(getLevelId());
	}

	public int getSlotId() {
		return slotId_;
	}
}
