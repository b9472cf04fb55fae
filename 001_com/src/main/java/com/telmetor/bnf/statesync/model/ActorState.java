package com.telmetor.bnf.statesync.model;

import java.io.Serializable;

/** An actor's praise state as the screen shows it: praised or not, and the praise count. */
public class ActorState implements Serializable {
	public String id;
	public boolean favored;
	/** The state the server last confirmed: -1 while unknown, else 1 praised, 0 not. */
	public int originState;
	public int favorNum;

	public ActorState(String id, boolean favored, int originState, int favorNum) {
		this.id = id;
		this.favored = favored;
		this.originState = originState;
		this.favorNum = favorNum;
	}

	public void updateState(boolean favored) {
		this.favored = favored;
	}

	public void updateFavorNum(int favorNum) {
		this.favorNum = favorNum;
	}

	/** A tap: praised becomes not praised with one count less, and the other way round. */
	public void changeState() {
		favored = !favored;
		favorNum += favored ? 1 : -1;
	}
}
