/*
 * Single shared monitor of frame-drop reports from multi-camera videos. Once drops pass a limit,
 * it sets a low-experience flag and asks the registered callback to pause playback. Every method
 * except registration does nothing while IMajorVideoHelper.ENABLE_VIDEO_BALANCE is false. reset
 * and recount clear the counts and the flag.
 */
package com.dravidor.control;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiVideoBalanceAdapter {

	/**
	 * Created lazily in getInstance and kept for the life of the process.
	 */
	private static MultiVideoBalanceAdapter mInstance;// 控制器实体

	private static final int MAX_FRAMEDROP_COUNT = 5;// 丢帧计数忍受上限

	private AtomicBoolean mBalanceOn = new AtomicBoolean(false);// 均衡体验标识

	/**
	 * Drop count per video identifier, next to the time of each video's first report.
	 */
	private HashMap<String,Integer> mFrameDropStates;
	private HashMap<String,Long> mFrameDropTimestamps;


	private OnVideoBalanceCallBack mCallBack;

	private MultiVideoBalanceAdapter() {
	}

	/**
	 * 获取控制器实体 线程锁
	 * 
	 * @return 控制器实体
	 */
	public static synchronized MultiVideoBalanceAdapter getInstance() {
		if (mInstance == null) {
			mInstance = new MultiVideoBalanceAdapter();
		}
		return mInstance;
	}

	/**
	 * 重置丢帧情况
	 */
	public synchronized void reset() {
		if (IMajorVideoHelper.ENABLE_VIDEO_BALANCE) {

			mBalanceOn.set(false);

			if (mFrameDropStates == null) {
				mFrameDropStates = new HashMap<String, Integer>();
				
			}else{
				mFrameDropStates.clear();
			}

			if (mFrameDropTimestamps == null) {
				mFrameDropTimestamps = new HashMap<String, Long>();
				
			}else{
				mFrameDropTimestamps.clear();
			}
		}
	}

	public boolean isLowExperience() {
		if (!IMajorVideoHelper.ENABLE_VIDEO_BALANCE) {
			return false;
		}else{
			return mBalanceOn.get();
		}		
	}

	/**
	 * 体验保障控制
	 * 
	 * @param md5
	 *            丢帧视频标识
	 */
	public synchronized void report(String md5) {
		if (!IMajorVideoHelper.ENABLE_VIDEO_BALANCE) {
			return;
		}

		// Once triggered, reports are ignored until reset or recount clears the flag.
		if (mBalanceOn.get()) {
			return;
		}
		
		if (mFrameDropStates == null) {
			mFrameDropStates = new HashMap<String, Integer>();
			
		}
		
		if (mFrameDropTimestamps == null) {
			mFrameDropTimestamps = new HashMap<String, Long>();
			
		}

		int totalDropCount = 0;

		if (mFrameDropStates.containsKey(md5)) {
			long start = System.currentTimeMillis();
			if (mFrameDropTimestamps.containsKey(md5)) {
				start = mFrameDropTimestamps.get(md5);
			}
			if (System.currentTimeMillis() - start <= 4000) {
				totalDropCount = mFrameDropStates.get(md5) + 1;
				mFrameDropStates.put(md5, totalDropCount);
			}
		}else{
			mFrameDropStates.put(md5, 1);
			mFrameDropTimestamps.put(md5, System.currentTimeMillis());

		}
		if (mFrameDropStates.size() >= 2 && totalDropCount >= MAX_FRAMEDROP_COUNT) {
			mBalanceOn.set(true);

			if (mCallBack != null) {
				mCallBack.pauseAndWarn();
			}
		}
	}

	/**
	 * Called when a card enters or exits so that counting starts again for the new layout.
	 */
	public synchronized void recount() {

		if (!IMajorVideoHelper.ENABLE_VIDEO_BALANCE) {
			return;
		}
		mBalanceOn.set(false);

		if (mFrameDropStates == null) {
			mFrameDropStates = new HashMap<String, Integer>();
			
		}else{
			mFrameDropStates.clear();
		}

		if (mFrameDropTimestamps == null) {
			mFrameDropTimestamps = new HashMap<String, Long>();
			
		}else{
			mFrameDropTimestamps.clear();
		}
	}
	
	/**
	 * Holds one callback, and each registration replaces the previous one.
	 */
	public void registBalanceCallBack(OnVideoBalanceCallBack callBack){
		this.mCallBack = callBack;
	}
	
	public interface OnVideoBalanceCallBack{
		void pauseAndWarn();
	}
}
