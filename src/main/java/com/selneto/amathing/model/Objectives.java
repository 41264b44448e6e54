package com.selneto.amathing.model;

import java.util.HashMap;

/**
 * Tracks objectives still pending per type; the map name reached_ holds pending counts.
 */
public class Objectives {
	
	public enum ObjectiveType{
		OBJECTIVE_TYPE_EQUALITIES,
		OBJECTIVE_TYPE_CASCADES
	}
	
	public enum ObjectiveParam{
		OBJECTIVE_TYPE_MIN_LENGTH
	}
	
	protected HashMap<ObjectiveType, Integer> reached_;
	protected HashMap<ObjectiveParam, Integer> params_;
 
	public Objectives(){
		reached_ = new HashMap<ObjectiveType, Integer>();
		for(ObjectiveType ot : ObjectiveType.values()){
			reached_.put(ot, 0);
		}
		params_ = new HashMap<ObjectiveParam, Integer>();
		for(ObjectiveParam op : ObjectiveParam.values()){
			params_.put(op, 0);
		}
	}
	
	public Objectives(Objectives copyFrom){
		reached_ = new HashMap<ObjectiveType, Integer>();
		for(ObjectiveType ot : copyFrom.reached_.keySet()){
			reached_.put(ot, copyFrom.reached_.get(ot));
		}
		params_  = new HashMap<ObjectiveParam, Integer>();
		for(ObjectiveParam op : copyFrom.params_.keySet()){
			params_.put(op, copyFrom.params_.get(op));
		}
	}
	
	public Objectives setObjective(ObjectiveType ot, int value){
		reached_.put(ot, value);
		return this;
	}
	
	public int getPending(ObjectiveType ot){
		return reached_.get(ot);
	}
	
	/**
	 * Counts one objective as met, stopping at zero: pending 1 gives 0, and 0 stays 0.
	 */
	public int reached(ObjectiveType ot){
		int pend = reached_.get(ot) - 1;
		if(pend < 0)
			pend = 0;
		reached_.put(ot, pend);
		return pend;
	}

	
	public Objectives setParam(ObjectiveParam op, int value){
		params_.put(op, value);
		return this;
	}
	
	public int getParam(ObjectiveParam op){
		return params_.get(op);
	}
	
	/**
	 * Completed only when every type has zero pending, so a fresh Objectives is already completed.
	 */
	public boolean isCompleted(){
		for(ObjectiveType ot : ObjectiveType.values()){
			if(reached_.get(ot) > 0)
				return false;
		}
		return true;
	}
	
}
