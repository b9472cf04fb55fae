/*
 * Registers with an IPositionManager, takes int-typed notifications and reports an int-array
 * location.
 */
package com.telmetor.bnf.dl;

public interface IPositionListener {

	void registToManager(IPositionManager positionManager);
	
	void unreistFromManager(IPositionManager positionManager);
	
	void notifyAnim(int type);
	
	int[] getLocations();
}
