/*
 * Turns loosely typed map-and-list data into small holders for a header and an actor.
 * toSimpleCharacter copies fields from an already-typed Character. The parse methods walk a List
 * of LinkedHashMap entries, cast each field by key, and truncate numbers that arrive as Double to
 * int. parseActorHeader and parseActorContent read only the first entry.
 */
package com.dravidor.utils;

import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.model.VideoDefinition;
import com.telmetor.bnf.model.VideoWithDefinitionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DataConvertUtil {

	/**
	 * Flattened actor record: the actor picture goes into picurl, and praised holds a flag string
	 * rather than a boolean.
	 */
	public static class SimpleCharacter implements Serializable {

		public String actorName;
		public String picurl;
		public String relatedId;
		public int praiseCount;
		public String praised;

		
		/**
		 * True only for "Y" in any letter case; null or any other value, such as "N", gives false.
		 */
		public boolean isPraised() {
			return "Y".equalsIgnoreCase(this.praised);
		}
	
	}

	public static class SimpleIndexHeader implements Serializable{

		public String picurl;
		public String title;
		public String url;
		public String type;
		public ChannelDetail channel;
		
	}
	
	
	public static SimpleCharacter toSimpleCharacter(com.telmetor.bnf.model.Character character) {
		SimpleCharacter simpleCharacter = new SimpleCharacter();
		simpleCharacter.praiseCount = character.praiseCount;
		simpleCharacter.actorName = character.actorName;
		simpleCharacter.relatedId = character.relatedId;
		simpleCharacter.picurl = character.actorPic;
		simpleCharacter.praised = character.praised;
		return simpleCharacter;
	}


	/**
	 * Every entry writes into the same header, so with several entries the last entry of each kind
	 * wins, and type is always the last one read. Any failed cast or null field stops the loop and
	 * is printed. The partly filled header is still returned.
	 */
	public static SimpleIndexHeader parseIndexHeader(List list) {
		if (list == null) {
			return null;
		}
		
		SimpleIndexHeader header = new SimpleIndexHeader();
		try {
			LinkedHashMap map;
			for (int i = 0; i < list.size(); i++) {
				map = (LinkedHashMap) list.get(i);
				header.type = (String) map.get("type");
				if ("video".equalsIgnoreCase(header.type)) {
					header.title = (String) map.get("title");
					header.picurl = (String) map.get("headPic");
					header.channel = new ChannelDetail();
					
					LinkedHashMap content = (LinkedHashMap) map.get("content");
					header.channel.showid = (String) content.get("showid");
					header.channel.videoid = (String) content.get("videoid");
					header.channel.videoTitle = (String) content.get("videoTitle");
					header.channel.videoDesc = (String) content.get("videoDesc"); 
					header.channel.playTimestamp = (String) content.get("playTimestamp");
					// duration must arrive as a Double, and the cast truncates, so 95.7 becomes
					// 95. A missing key throws and ends the parse.
					header.channel.duration = (int) ((Double)content.get("duration")).doubleValue();
					header.channel.videono = (String) content.get("videono");
					header.channel.cameraType = (String) content.get("cameraType");
					
					header.channel.updownAngle = (String) content.get("updownAngle");
					header.channel.leftRightAngle = (String) content.get("leftRightAngle");
					
					if(content.containsKey("videoPlay")){
						VideoWithDefinitionModel video = new VideoWithDefinitionModel();
						LinkedHashMap videoPlay = (LinkedHashMap) content.get("videoPlay");
						// When the key is absent, defaultdefinition keeps the model's default
						// value.
						if(videoPlay.containsKey("defaultdefinition"))
						video.defaultdefinition = (int) ((Double)videoPlay.get("defaultdefinition")).doubleValue();
						if(videoPlay.containsKey("definitionDescription")){
							List desps = (List) videoPlay.get("definitionDescription");
							if(desps != null){
								List<String> vds = new ArrayList<String>();
								for(Object obj : desps){
									vds.add((String) obj);
								}
								video.definitionDescription = vds;
							}
						}
						if(videoPlay.containsKey("definitions")){
							List definitions = (List) videoPlay.get("definitions");
							if(definitions != null){
								List<VideoDefinition> vds = new ArrayList<VideoDefinition>();
								for(Object obj : definitions){
									LinkedHashMap definition = (LinkedHashMap) obj;
									// Null entries are skipped, but a missing definition number
									// throws and ends the whole parse.
									if(definition == null)
										continue;
									VideoDefinition vd = new VideoDefinition();
									vd.definition = (int) ((Double)definition.get("definition")).doubleValue();
									vd.desp = (String) definition.get("desp");
									vd.playurl = (String) definition.get("playurl");
									vds.add(vd);
								}
								video.definitions = vds;
							}
						}
						header.channel.videoPlay = video;
					}
					
				} else if ("h5".equalsIgnoreCase(header.type)) {
					header.title = (String) map.get("title");
					LinkedHashMap content = (LinkedHashMap) map.get("content");
					header.url = (String) content.get("url");
					// For h5 entries, headPic is a nested map that holds picurl, whereas for video
					// entries it is a plain string.
					LinkedHashMap headPic = (LinkedHashMap) map
							.get("headPic");
					header.picurl = (String) headPic.get("picurl");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return header;
	}
	
	/**
	 * Returns null for a null list and also for an empty one. Otherwise only entry 0 is read.
	 * Failures here are not caught, so a missing praiseCount throws to the caller.
	 */
	public static SimpleCharacter parseActorHeader(List list){
		if(list == null){
			return null;
		}
		SimpleCharacter character = null;
		LinkedHashMap map;
		if(0 < list.size()){
			character = new DataConvertUtil.SimpleCharacter();
			map = (LinkedHashMap) list.get(0);
			character.praiseCount = (int) ((Double)map.get("praiseCount")).doubleValue();
			character.actorName = (String) map.get("actorName");
			character.relatedId = (String) map.get("relatedId");
			character.praised = (String) map.get("praised");
			LinkedHashMap headPic = (LinkedHashMap) map.get("headPic");
			if(headPic != null) {
				character.picurl = (String) headPic.get("picurl");
			}
		}
		return character;
	}
	
	/**
	 * Returns null for a null or empty list; otherwise returns the content value of entry 0, cast
	 * to String.
	 */
	public static String parseActorContent(List list){
		if(list != null && 0 < list.size()){
			LinkedHashMap map = (LinkedHashMap) list.get(0);
			return (String) map.get("content");
		}
		return null;
	}
}
