/*
 * Keeps per-type move counts: an initial budget, the moves still left, four tuning parameters, and
 * a fixed points value for each move type. Callers set budgets with setRemaining, which also
 * records the initial value the first time, then call spent() as moves are made. getTotalRemaining
 * sums the counts still left across all six types, undo included. Each map holds every enum key
 * from construction, so the int getters never unbox a null.
 */
package com.selneto.amathing.model;

import java.util.HashMap;

public class Movements {

	public enum MovementType{		
		MOVEMENT_TYPE_EXCHANGE,
		MOVEMENT_TYPE_FLIP,
		MOVEMENT_TYPE_DRAG,
		MOVEMENT_TYPE_TELEPORT,
		MOVEMENT_TYPE_FUSION,
		MOVEMENT_TYPE_UNDO
	}

	public enum MovementParam{
		MOVEMENT_PARAM_POINTS_EXCHANGES,
		MOVEMENT_PARAM_NUM_EXCHANGES,
		MOVEMENT_PARAM_POINTS_SPECIAL,
		MOVEMENT_PARAM_NUM_SPECIAL
	}

	/**
	 * -1 marks an initial count that has not been set yet; setRemaining relies on this marker.
	 */
	protected HashMap<MovementType, Integer> initial_;
	protected HashMap<MovementType, Integer> remaining_;
	protected HashMap<MovementParam, Integer> params_;
	protected HashMap<MovementType, Integer> points_;

	public static final int EXCHANGES_TOO_LOW = 4;

	public Movements(){

		initial_ = new HashMap<MovementType, Integer>();
		remaining_ = new HashMap<MovementType, Integer>();
		params_ = new HashMap<MovementParam, Integer>();

		for(MovementType mt : MovementType.values()){
			initial_.put(mt, -1);
		}	
		for(MovementType mt : MovementType.values()){
			remaining_.put(mt, 0);
		}
		for(MovementParam mp : MovementParam .values()){
			params_.put(mp, 0);
		}

		points_ = new HashMap<MovementType, Integer>();
		points_.put(MovementType.MOVEMENT_TYPE_EXCHANGE, 10);
		points_.put(MovementType.MOVEMENT_TYPE_FLIP, 25);
		points_.put(MovementType.MOVEMENT_TYPE_DRAG, 25);
		points_.put(MovementType.MOVEMENT_TYPE_TELEPORT, 40);
		points_.put(MovementType.MOVEMENT_TYPE_FUSION, 50);
		points_.put(MovementType.MOVEMENT_TYPE_UNDO, 0);
	}

	public Movements(Movements copyFrom){
		initial_ = new HashMap<MovementType, Integer>();
		remaining_ = new HashMap<MovementType, Integer>();
		params_  = new HashMap<MovementParam, Integer>();

		// Copies entries into fresh maps, so later changes to one Movements do not show in the
		// other.
		for(MovementType mt : copyFrom.initial_.keySet()){
			initial_.put(mt, copyFrom.initial_.get(mt));
		}	
		for(MovementType mt : copyFrom.remaining_.keySet()){
			remaining_.put(mt, copyFrom.remaining_.get(mt));
		}
		for(MovementParam mp : copyFrom.params_.keySet()){
			params_.put(mp, copyFrom.params_.get(mp));
		}

		points_ = new HashMap<MovementType, Integer>();
		for(MovementType mt : copyFrom.points_.keySet()){
			points_.put(mt, copyFrom.points_.get(mt));
		}
	}



	public int getInitial(MovementType mt){
		return initial_.get(mt);
	}

	public int getRemaining(MovementType mt){
		return remaining_.get(mt);
	}

	public int getParameter(MovementParam mp){
		return params_.get(mp);
	}

	public int getTotalRemaining(){
		int ret = 0;
		for(MovementType mt : MovementType.values()){
			// Includes undos, which lets GameSnapshot.isOver compare this total with the undo
			// count alone.
			ret += remaining_.get(mt);
		}
		return ret;
	}

	public int getPointsPer(MovementType mt){
		return points_.get(mt);
	}

	public int spent(MovementType mt){
		// No lower bound: spending with 0 left stores and returns -1.
		int left = remaining_.get(mt);
		remaining_.put(mt, --left);
		return left;
	}

	public Movements setInitial(MovementType mt, int value){
		initial_.put(mt, value);
		return this;
	}

	public Movements setRemaining(MovementType mt, int value){
		// Only the first value set for a type becomes its initial count. setRemaining(FLIP, 3)
		// followed by setRemaining(FLIP, 5) leaves initial 3 and remaining 5.
		if(initial_.get(mt) == -1)
			initial_.put(mt, value);
		remaining_.put(mt, value);
		return this;
	}

	public Movements setParameter(MovementParam mp, int value){
		params_.put(mp, value);
		return this;
	}



}
