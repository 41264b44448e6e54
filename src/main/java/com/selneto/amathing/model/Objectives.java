/*
 * Counts how many of each objective type are still outstanding and stores one minimum-length
 * parameter. reached() lowers a count, and isCompleted() reports when no count is left above zero.
 */
package com.selneto.amathing.model;

import java.util.HashMap;

/**
 * Tracks objectives still pending per type.
 */
public class Objectives {
	
	public enum ObjectiveType{
		OBJECTIVE_TYPE_EQUALITIES,
		OBJECTIVE_TYPE_CASCADES
	}
	
	public enum ObjectiveParam{
		OBJECTIVE_TYPE_MIN_LENGTH
	}
	
	protected HashMap<ObjectiveType, Integer> pending_;
	protected HashMap<ObjectiveParam, Integer> params_;
 
	public Objectives(){
		pending_ = new HashMap<ObjectiveType, Integer>();
		for(ObjectiveType ot : ObjectiveType.values()){
			pending_.put(ot, 0);
		}
		params_ = new HashMap<ObjectiveParam, Integer>();
		for(ObjectiveParam op : ObjectiveParam.values()){
			params_.put(op, 0);
		}
	}
	
	public Objectives(Objectives copyFrom){
		pending_ = new HashMap<ObjectiveType, Integer>();
		// Fresh maps, so the copy can change independently of the source.
		for(ObjectiveType ot : copyFrom.pending_.keySet()){
			pending_.put(ot, copyFrom.pending_.get(ot));
		}
		params_  = new HashMap<ObjectiveParam, Integer>();
		for(ObjectiveParam op : copyFrom.params_.keySet()){
			params_.put(op, copyFrom.params_.get(op));
		}
	}
	
	public Objectives setObjective(ObjectiveType ot, int value){
		pending_.put(ot, value);
		return this;
	}
	
	public int getPending(ObjectiveType ot){
		return pending_.get(ot);
	}
	
	public int reached(ObjectiveType ot){
		// Clamped at zero: with 1 pending it stores and returns 0, and with 0 pending it stays 0.
		int pend = pending_.get(ot) - 1;
		if(pend < 0)
			pend = 0;
		pending_.put(ot, pend);
		return pend;
	}

	
	public Objectives setParam(ObjectiveParam op, int value){
		params_.put(op, value);
		return this;
	}
	
	public int getParam(ObjectiveParam op){
		return params_.get(op);
	}
	
	public boolean isCompleted(){
		// A fresh Objectives, with both counts at 0, is already completed. Negative counts set
		// through setObjective also count as done.
		for(ObjectiveType ot : ObjectiveType.values()){
			if(pending_.get(ot) > 0)
				return false;
		}
		return true;
	}
	
}
