/*
 * Holds IPositionListener registrations and dispatches an int type through listener.
 */
package com.telmetor.bnf.dl;

public interface IPositionManager {
	
	public void add(IPositionListener liser);
	
	public void remove(IPositionListener liser);
	
	public void listener(int type);
}
