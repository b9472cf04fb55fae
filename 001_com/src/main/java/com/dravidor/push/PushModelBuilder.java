package com.dravidor.push;

import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.Character;

import org.json.JSONObject;

/**
 * Builds the screen models from a push's parameters, a JSON object whose keys are the models'
 * field names: {type:"actor", relatedId, actorName, actorPic}, {type:"moreList", modelCode,
 * modelName, templateType, relatedId, subModelCode, launchclass} or {type:"playVideo", videoid,
 * showid, videoTitle}.
 */
public class PushModelBuilder {

	public static Character buildCharacter(JSONObject jo) {
		Character character = new Character();
		character.relatedId = optString(jo, Character.RELATED_ID);
		character.actorName = optString(jo, Character.ACTOR_NAME);
		character.actorPic = optString(jo, Character.ACTOR_PIC);
		return character;
	}

	/**
	 * Null without a modelCode, since the list screens cannot load anything without one.
	 */
	public static CategorySimple buildCategory(JSONObject jo) {
		String modelCode = optString(jo, "modelCode");
		if (modelCode == null) {
			return null;
		}
		CategorySimple category = new CategorySimple();
		category.modelCode = modelCode;
		category.modelName = optString(jo, "modelName");
		category.templateType = optString(jo, "templateType");
		category.relatedId = optString(jo, "relatedId");
		category.subModelCode = optString(jo, "subModelCode");
		category.launchclass = optString(jo, "launchclass");
		return category;
	}

	/**
	 * Never null; the player loads the rest of the video by its id.
	 */
	public static ChannelDetail buildVideo(JSONObject jo) {
		ChannelDetail video = new ChannelDetail();
		video.videoid = optString(jo, "videoid");
		video.showid = optString(jo, "showid");
		video.videoTitle = optString(jo, "videoTitle");
		return video;
	}

	/** The value as a string, or null when the key is missing or empty. */
	private static String optString(JSONObject jo, String key) {
		String value = jo.optString(key, "");
		return value.length() == 0 ? null : value;
	}
}
