/*
 * Parses a four-piece VR timeline with Gson and checks isLegal on each piece. Only the first
 * passes: it has an id, runs from 10 to 20 seconds and has a play URL. That piece's play URL and
 * its angle of 90 then come back through getVideo and getAngleXY.
 */
package com.dravidor.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

/** The VR timeline answer (video.timeline.vr.list): only playable pieces go onto the main card. */
public class VrItemTest {

	@Test
	public void onlyPiecesWithIdVideoAndLengthAreLegal() {
		// Gson's fromJson on a string reads leniently, so the unquoted names and single-quoted
		// values here parse.
		VrDataModel model = new Gson().fromJson("{code:'0000',data:{timeline:["
				+ "{rid:'v1',startSeconds:10,endSeconds:20,videoid:'a',leftRightAngle:'90',"
				+ "videoPlay:{definitions:[{playurl:'http://h/a.mp4',definition:10}],defaultdefinition:10}},"
				+ "{rid:'v2',startSeconds:30,endSeconds:30,videono:'b'},"
				+ "{rid:'',startSeconds:40,endSeconds:50,videono:'c'},"
				+ "{rid:'v4',startSeconds:60,endSeconds:70,videoPlay:{definitions:[],defaultdefinition:10}}]}}",
				VrDataModel.class);
		assertTrue(model.success() && model.notNull());
		List<VrItem> items = model.data.timeline;
		assertTrue(items.get(0).isLegal());
		assertEquals("http://h/a.mp4", items.get(0).getVideo().getPlayUrl());
		// leftRightAngle 90 becomes x; no second angle is given, and y comes back as 0.
		assertArrayEquals(new float[]{90, 0}, items.get(0).getAngleXY(), 0);
		// Start and end are both 30, so the piece has zero length.
		assertFalse("no length", items.get(1).isLegal());
		assertFalse("no id", items.get(2).isLegal());
		// The piece has an id and a length, but its definitions list is empty.
		assertFalse("nothing to play", items.get(3).isLegal());
	}
}
