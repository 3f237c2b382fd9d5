/*
 * Serializable pair that links a prepared EffectActionInfo to the ActionInfo of its action. The
 * effect phase reads these pairs back from the saved effect info to create its performers.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.EffectActionInfo;

import java.io.Serializable;

/**
 * Effect action information entry
 */
public class EffectActionInfoEntry implements Serializable {
    private static final long serialVersionUID = 1236219074339046181L;
    private EffectActionInfo effectActionInfo;
    private ActionInfo actionInfo;
    
    EffectActionInfoEntry(EffectActionInfo e, ActionInfo a) {
    	effectActionInfo = e;
    	actionInfo = a;
    }
    public ActionInfo getActionInfo() {
    	return actionInfo;
    }
    public EffectActionInfo getEffectActionInfo() {
    	return effectActionInfo;
    }
}
