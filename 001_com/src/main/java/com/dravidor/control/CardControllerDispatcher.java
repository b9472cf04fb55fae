package com.dravidor.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravidor.R;
import com.telmetor.bnf.dl.video.AbstractController;
import com.telmetor.bnf.model.ChannelDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片控制器分发：播放页面的进度、播放状态和返回键分发给各卡片控制器。
 * <p>
 * The multi-camera controller is always there; the play controller adds its own (timeline
 * cards, goods). Every call goes to all controllers in the order they were added.
 */
public class CardControllerDispatcher {

	private ChannelDetail mChannel;
	private AbstractController.IControllerCallback mCallback;
	private List<AbstractController> mControllers = new ArrayList<AbstractController>();

	/**
	 * The main video card must already be in root's transition_video: the multi-camera
	 * controller takes it as its main screen.
	 */
	public CardControllerDispatcher(Context context, View root, ChannelDetail channel,
			AbstractController.IControllerCallback callback) {
		mChannel = channel;
		mCallback = callback;
		mControllers.add(new MultiScreenController(context, (ViewGroup) root.findViewById(R.id.transition_video),
				channel, callback));
	}

	public void addControllers(List<AbstractController> controllers) {
		for (AbstractController controller : controllers) {
			controller.init(mChannel, mCallback);
			mControllers.add(controller);
		}
	}

	/**
	 * Rebuilds every controller's queue for the position (ms); loadData lets a controller fetch
	 * its timeline when it has none yet.
	 */
	public void initData(long position, boolean loadData, boolean isSeek) {
		for (AbstractController controller : mControllers) {
			controller.setupCards(position, loadData, isSeek);
		}
	}

	public void loadCard(long position) {
		for (AbstractController controller : mControllers) {
			controller.locateCardByTime(position);
		}
	}

	public void seek(long position) {
		for (AbstractController controller : mControllers) {
			controller.seek(position);
		}
	}

	public void start() {
		for (AbstractController controller : mControllers) {
			controller.start();
		}
	}

	public void pause() {
		for (AbstractController controller : mControllers) {
			controller.pause();
		}
	}

	public void pauseWhenFreeze() {
		for (AbstractController controller : mControllers) {
			controller.pauseWhenFreeze();
		}
	}

	public void reverseFromFullScreen() {
		for (AbstractController controller : mControllers) {
			controller.reverseFromFullScreen();
		}
	}

	/**
	 * The first controller that handles the back key stops it going further.
	 */
	public boolean onBack() {
		for (AbstractController controller : mControllers) {
			if (controller.onBack()) {
				return true;
			}
		}
		return false;
	}

	public void endPlay() {
		for (AbstractController controller : mControllers) {
			controller.end();
		}
	}

	public void onDestroy() {
		for (AbstractController controller : mControllers) {
			controller.onDestroy();
		}
	}
}
