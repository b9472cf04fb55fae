/*
 * Base for chat-room clients: it resolves a chat room id for a video over a JSON request, stores
 * it, and then hands off to the subclass's login step. Subclasses supply login, logout, teardown
 * and text sending. They can use the stored activity, the feedback callback and chatroomid.
 */
package com.dravidor.message;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.ChatRoomModel;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;

public abstract class  IMHelper {
	
	protected IDanmuFeedback iDanmuFeedback;
	protected Activity mContext;
	/**
	 * Set only by a successful room lookup and null until then.
	 */
	protected String chatroomid;
	
	public IMHelper(Activity mContext, IDanmuFeedback iDanmuFeedback) {
		this.mContext = mContext;
		this.iDanmuFeedback = iDanmuFeedback;
	}

	public void requestRoomId(String videoId) {
		// Blank ids are skipped, as is a videoId equal to the stored chatroomid ignoring case.
		if (!StringUtils.isBlank(videoId) && !videoId.equalsIgnoreCase(chatroomid)) {
			HashMap<String, String> jsonParams = new HashMap<String, String>();
			jsonParams.put("videoid", videoId);
			jsonParams.put("method", "com.dravidor.video.easemob.getChatroomid");
			
			GewaraJSONRequest<ChatRoomModel> request = new GewaraJSONRequest<ChatRoomModel>(ChatRoomModel.class,jsonParams, new Response.Listener<ChatRoomModel>() {
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onResponse(ChatRoomModel data) {
					// On success the room id is stored before doLoginInteractor runs, so
					// subclasses can read chatroomid there. Unsuccessful responses and errors
					// leave state unchanged and trigger nothing.
					if (data.success()) {
						chatroomid = data.getRoom();
						doLoginInteractor();
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			CommonDataLoader.getInstance(mContext).startCacheLoader("",request, true);
		}
	}
	
	protected abstract void doLoginInteractor();
	
	public abstract void logout();
	
	public abstract void onDestroy();
	
	public abstract void sendText(String content);

}
