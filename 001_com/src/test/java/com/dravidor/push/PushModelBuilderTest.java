package com.dravidor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmetor.bnf.model.CategorySimple;
import com.telmetor.bnf.model.ChannelDetail;

import org.json.JSONObject;
import org.junit.Test;

/** A push's parameters become the model of the screen it opens. */
public class PushModelBuilderTest {

	@Test
	public void buildsTheScreenModelsFromThePushJson() throws Exception {
		ChannelDetail video = PushModelBuilder.buildVideo(new JSONObject("{type:'playVideo', videoid:'v1', showid:'s1'}"));
		assertEquals("v1", video.videoid);
		assertEquals("s1", video.showid);
		assertEquals("a7", PushModelBuilder.buildCharacter(new JSONObject("{type:'actor', relatedId:'a7'}")).relatedId);
		CategorySimple list = PushModelBuilder.buildCategory(
				new JSONObject("{type:'moreList', modelCode:'stagephoto', relatedId:'a7', modelName:'剧照'}"));
		assertEquals("stagephoto", list.modelCode);
		assertEquals("a7", list.relatedId);
		assertNull(PushModelBuilder.buildCategory(new JSONObject("{type:'moreList', relatedId:'a7'}")));
	}
}
