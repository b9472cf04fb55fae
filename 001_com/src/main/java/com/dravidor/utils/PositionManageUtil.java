/*
 * Calls notifyAnim once on each registered listener whose stored screen y lies above the scroll
 * view's bottom plus an offset, then drops that listener. mPositions and mPosList are parallel
 * lists paired by index. reportItemsPosition must set mScreenBottom first, because it starts at 0.
 */
package com.dravidor.utils;

import android.widget.ScrollView;

import com.telmetor.bnf.dl.IPositionListener;
import com.telmetor.bnf.dl.IPositionManager;

import java.util.ArrayList;
import java.util.List;

public class PositionManageUtil implements IPositionManager {
	private List<Integer> mPosList;
	private List<IPositionListener> mPositions;
	private int mScreenBottom = 0;
	private ScrollView mScrollview;
	public PositionManageUtil(ScrollView mScrollview){
		this.mScrollview = mScrollview;
	}
	
	/**
	 * Appends the y of every listener, so a second call leaves mPosList longer than mPositions,
	 * and listener then does nothing. The first check runs after delay ms with offset 0.
	 */
	public void storeListenerPositions(int delay) {
		if(mPositions != null){
			if(mPosList == null){
				mPosList = new ArrayList<>();
			}
			int[] locations;
			for(IPositionListener listener : mPositions){
				locations = listener.getLocations();
				mPosList.add(locations[1]);
			}
			mScrollview.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener(0);
				}
			}, delay);
		}
	}

	public void reportItemsPosition() {
		int[] locations = new int[2];
		mScrollview.getLocationOnScreen(locations);
		int height = mScrollview.getHeight();
		mScreenBottom = locations[1] + height;
	}

	@Override
	public void add(IPositionListener position) {
		if(mPositions == null){
			mPositions = new ArrayList<>();
		}
		mPositions.add(position);
	}

	@Override
	public void remove(IPositionListener position) {
		if(mPositions != null){
			int index = mPositions.indexOf(position);
			if(index < 0)return;
			mPositions.remove(index);
			// Its stored y goes too, so the two lists stay paired.
			if(mPosList != null && index < mPosList.size()){
				mPosList.remove(index);
			}
		}
	}

	@Override
	public void listener(int offsetY) {
		if(mPosList == null || mPositions == null || mPositions.size() != mPosList.size())return;
		synchronized (mPosList) {
			int cnt = 0;
			List<Integer> list = new ArrayList<>();
			for(int i = 0;i<mPositions.size();++i){
				// Delays are staggered in match order: three matches get 0, 300 and 600 ms.
				if(mPosList.get(i) < (mScreenBottom + offsetY)){
					mPositions.get(i).notifyAnim(300*cnt);
					cnt++;
					list.add(i);
				}
			}
			// Removal runs from the highest index down so the remaining indices stay valid.
			// Because index is an int, mPosList.remove drops by position, not by value.
			for(int c = list.size() - 1;c>=0;--c) {
				int index = list.get(c);
				mPositions.remove(index);
				mPosList.remove(index);
			}
		}
	}

}
