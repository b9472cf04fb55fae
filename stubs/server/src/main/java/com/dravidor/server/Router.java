// Stand-in for the app's server: answers the router methods {code, errormsg, data} ("0000" on
// success), computed per request from the data file it ships (stand-in/data.json) and the state it
// keeps per member (praise, messages) and per voter, the member or else the device (favourites, votes).
package com.dravidor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Router {

	/** The app signs every request with this key (Constant.getPrivateKey()). */
	static final String PRIVATE_KEY = "aube_open_api_secret";
	static final String LOGIN_EXPIRED = "6100";

	private final JsonObject mData;
	private final File mPluginsDir;
	private final String mBaseUrl;
	private final Map<String, List<String>> mFavorites = new HashMap<String, List<String>>();
	private final Map<String, Set<String>> mPraised = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> mVotes = new HashMap<String, Map<String, String>>();
	private final Map<String, JsonArray> mMessages = new HashMap<String, JsonArray>();
	private int mMessageSeq;

	static class Failure extends Exception {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	Router(String baseUrl, File pluginsDir) throws IOException {
		mBaseUrl = baseUrl;
		mPluginsDir = pluginsDir;
		String text = new String(StandInServer.read(Router.class.getResourceAsStream("/stand-in/data.json")), "UTF-8");
		mData = new JsonParser().parse(text.replace("{base}", baseUrl)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("favorites").entrySet()) {
			List<String> ids = new ArrayList<String>();
			for (JsonElement id : entry.getValue().getAsJsonArray()) {
				ids.add(id.getAsString());
			}
			mFavorites.put(entry.getKey(), ids);
		}
		for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("messages").entrySet()) {
			mMessages.put(entry.getKey(), copy(entry.getValue()).getAsJsonArray());
		}
	}

	/** The data the answers come from; a test may change it before the app asks. */
	public JsonObject getData() {
		return mData;
	}

	synchronized String answer(Map<String, String> params) {
		JsonObject reply = new JsonObject();
		try {
			if (!signed(params)) {
				throw new Failure("9001", "签名错误");
			}
			JsonElement data = call(String.valueOf(params.get("method")), params);
			reply.addProperty("code", "0000");
			reply.addProperty("errormsg", "");
			reply.add("data", data == null ? JsonNull.INSTANCE : data);
		} catch (Failure f) {
			reply.addProperty("code", f.code);
			reply.addProperty("errormsg", f.getMessage());
		} catch (NumberFormatException e) {
			reply.addProperty("code", "4000");
			reply.addProperty("errormsg", "参数错误 " + e.getMessage());
		}
		return reply.toString();
	}

	private JsonElement call(String method, Map<String, String> p) throws Failure {
		switch (method) {
		case "com.dravidor.app.screen.loading":
			return mData.get("theme");
		case "com.dravidor.app.module.android.list":
			return modules();
		case "com.dravidor.app.template.data":
			return template(p);
		case "com.dravidor.app.model.data":
			return modelData(p);
		case "com.dravidor.app.upgrade":
			return mData.get("upgrade");
		case "com.dravidor.ucenter.weixin.login":
			return login("weixin:" + require(p, "code"));
		case "com.dravidor.ucenter.weibo.login":
			require(p, "accessToken");
			return login("weibo:" + require(p, "uid"));
		case "com.dravidor.goods.favoritesGoodsList":
			return favoriteList(member(p), p);
		case "com.dravidor.goods.favorites":
			return favor(p);
		case "com.dravidor.goods.timeline.goodsListByVideoid":
			return goodsTimeline(require(p, "videoid"));
		case "com.dravidor.actor.praise":
			return praise(member(p), require(p, "relatedId"));
		case "com.dravidor.sns.msg.list":
			return messages(p);
		case "com.dravidor.sns.msg.save":
			return saveMessage(member(p), p);
		case "com.dravidor.video.show.list":
			return mData.get("channels");
		case "com.dravidor.video.info":
			return video(require(p, "videoid"));
		case "com.dravidor.timeline.highlight.list":
			return highlights(require(p, "videoid"));
		case "com.dravidor.video.timeline.list":
			return mData.getAsJsonObject("timelines").get(require(p, "videoid"));
		case "com.dravidor.video.timeline.interaction.list":
			return interactionTimeline(require(p, "videoid"));
		case "com.dravidor.video.timeline.mc.list":
			return mData.getAsJsonObject("multiCamera").get(require(p, "videoid"));
		case "com.dravidor.video.timeline.vr.list":
			return vrTimeline(require(p, "videoid"));
		case "com.dravidor.video.interact.reportData":
			return report(p);
		case "com.dravidor.video.interact.dataCount":
			return options(piece(require(p, "rid")));
		case "com.dravidor.video.easemob.getChatroomid":
			return chatroom(require(p, "videoid"));
		default:
			throw new Failure("9002", "未知接口 " + method);
		}
	}

	/** The same MD5 rule as the app: sorted "key=value" pairs of every param but sign, joined by "&", plus the key. */
	private static boolean signed(Map<String, String> params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>(params);
		String sign = sorted.remove("sign");
		sorted.remove("signmethod");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			return md5(sb.append(PRIVATE_KEY).toString().getBytes("UTF-8")).equalsIgnoreCase(sign);
		} catch (IOException e) {
			return false;
		}
	}

	/** The plug-ins whose package file is in the plug-ins folder, each with its size and md5. */
	private JsonArray modules() {
		JsonArray result = new JsonArray();
		for (JsonElement element : mData.getAsJsonArray("modules")) {
			JsonObject module = copy(element).getAsJsonObject();
			File file = new File(mPluginsDir, module.remove("file").getAsString());
			if (file.isFile()) {
				module.addProperty("size", (int) file.length());
				module.addProperty("download", mBaseUrl + "/plugins/" + file.getName());
				module.addProperty("md5", fileMd5(file));
				result.add(module);
			}
		}
		return result;
	}

	private JsonElement template(Map<String, String> p) throws Failure {
		String code = require(p, "templateCode");
		if ("index".equals(code)) {
			return mData.get("index");
		}
		if (!"actor".equals(code)) {
			throw new Failure("4004", "没有模板 " + code);
		}
		JsonObject actor = find("actors", "relatedId", require(p, "relatedId"));
		JsonObject head = new JsonObject();
		head.addProperty("praiseCount", praiseCount(actor));
		head.addProperty("actorName", actor.get("actorName").getAsString());
		head.addProperty("relatedId", actor.get("relatedId").getAsString());
		JsonObject member = memberOrNull(p);
		boolean praised = member != null && praisedBy(member).contains(actor.get("relatedId").getAsString());
		head.addProperty("praised", praised ? "Y" : "N");
		head.add("headPic", actor.get("headPic"));
		JsonArray detail = new JsonArray();
		detail.add(head);
		JsonObject headCategory = new JsonObject();
		headCategory.addProperty("modelCode", "actorHead");
		headCategory.add("dataDetail", detail);
		JsonArray result = new JsonArray();
		result.add(headCategory);
		for (JsonElement category : actor.getAsJsonArray("categories")) {
			result.add(category);
		}
		return result;
	}

	/** One page of a model's items after lastId, headed by its modelHead picture; lastid is blank on the last page. */
	private JsonArray modelData(Map<String, String> p) throws Failure {
		String code = require(p, "modelCode");
		String relatedId = String.valueOf(p.get("relatedId"));
		JsonObject model = null;
		for (JsonElement element : mData.getAsJsonArray("models")) {
			JsonObject candidate = element.getAsJsonObject();
			if (code.equals(candidate.get("modelCode").getAsString())
					&& relatedId.equals(candidate.get("relatedId").getAsString())) {
				model = candidate;
			}
		}
		if (model == null) {
			throw new Failure("4004", "没有数据 " + code);
		}
		JsonArray items = model.getAsJsonArray("items");
		JsonArray page = page(items, "id", p.get("lastId"), maxnum(p, 10));
		JsonObject head = new JsonObject();
		head.addProperty("modelCode", "modelHead");
		head.add("headPic", model.get("headPic"));
		JsonObject body = copy(model).getAsJsonObject();
		body.remove("items");
		body.add("dataDetail", page);
		boolean more = page.size() > 0 && page.get(page.size() - 1) != items.get(items.size() - 1);
		body.addProperty("lastid", more ? id(page.get(page.size() - 1), "id") : "");
		JsonArray result = new JsonArray();
		result.add(head);
		result.add(body);
		return result;
	}

	private JsonElement login(String key) throws Failure {
		for (JsonElement element : mData.getAsJsonArray("members")) {
			for (JsonElement login : element.getAsJsonObject().getAsJsonArray("login")) {
				if (key.equals(login.getAsString())) {
					return element.getAsJsonObject().get("member");
				}
			}
		}
		throw new Failure("3001", "登录失败");
	}

	/** The member whose memberToken the request carries; null when it carries none that is known. */
	private JsonObject memberOrNull(Map<String, String> p) {
		String token = p.get("memberToken");
		for (JsonElement element : mData.getAsJsonArray("members")) {
			JsonObject member = element.getAsJsonObject().getAsJsonObject("member");
			if (token != null && !token.isEmpty() && token.equals(member.get("memberToken").getAsString())) {
				return member;
			}
		}
		return null;
	}

	/** For member-only methods: an unknown memberToken answers 6100 (login expired). */
	private JsonObject member(Map<String, String> p) throws Failure {
		JsonObject member = memberOrNull(p);
		if (member == null) {
			throw new Failure(LOGIN_EXPIRED, "登录已失效，请重新登录");
		}
		return member;
	}

	private JsonObject favoriteList(JsonObject member, Map<String, String> p) throws Failure {
		JsonArray goods = new JsonArray();
		for (String id : favorites(member.get("memberId").getAsString())) {
			goods.add(find("goods", "_id", id));
		}
		String lastId = p.get("lastId");
		JsonArray page = page(goods, "_id", lastId, maxnum(p, 10));
		JsonObject group = new JsonObject();
		group.addProperty("lastId", page.size() > 0 ? id(page.get(page.size() - 1), "_id") : lastId);
		group.add("goodsVoList", page);
		return group;
	}

	/** Puts the goods first in the voter's favourites (type add) or takes it out (type cancel). */
	private JsonElement favor(Map<String, String> p) throws Failure {
		String id = require(p, "goodsid");
		find("goods", "_id", id);
		List<String> ids = favorites(voter(p));
		ids.remove(id);
		if (!"cancel".equals(require(p, "type"))) {
			ids.add(0, id);
		}
		return new JsonPrimitive(id);
	}

	private List<String> favorites(String voter) {
		if (!mFavorites.containsKey(voter)) {
			mFavorites.put(voter, new ArrayList<String>());
		}
		return mFavorites.get(voter);
	}

	/** The logged-in member's id, else the device's (a guest may favour goods and vote). */
	private String voter(Map<String, String> p) {
		JsonObject member = memberOrNull(p);
		return member != null ? member.get("memberId").getAsString() : "device:" + p.get("deviceid");
	}

	/** The goods hot spots of a video, each with its goods looked up by id. */
	private JsonArray goodsTimeline(String videoid) throws Failure {
		JsonArray result = new JsonArray();
		JsonElement spots = mData.getAsJsonObject("goodsTimeline").get(videoid);
		if (spots != null) {
			for (JsonElement element : spots.getAsJsonArray()) {
				JsonObject spot = copy(element).getAsJsonObject();
				JsonArray goods = new JsonArray();
				for (JsonElement id : spot.getAsJsonArray("goodsidList")) {
					goods.add(find("goods", "_id", id.getAsString()));
				}
				spot.add("goodsidList", goods);
				result.add(spot);
			}
		}
		return result;
	}

	/** Turns the member's praise of an actor on or off. */
	private JsonObject praise(JsonObject member, String relatedId) throws Failure {
		JsonObject actor = find("actors", "relatedId", relatedId);
		Set<String> praised = praisedBy(member);
		boolean on = praised.add(relatedId);
		if (!on) {
			praised.remove(relatedId);
		}
		JsonObject result = new JsonObject();
		result.addProperty("relatedId", relatedId);
		result.addProperty("praised", on ? "Y" : "N");
		result.addProperty("praiseCount", praiseCount(actor));
		return result;
	}

	private Set<String> praisedBy(JsonObject member) {
		String memberId = member.get("memberId").getAsString();
		if (!mPraised.containsKey(memberId)) {
			mPraised.put(memberId, new HashSet<String>());
		}
		return mPraised.get(memberId);
	}

	private int praiseCount(JsonObject actor) {
		int count = actor.get("praiseCount").getAsInt();
		for (Set<String> praised : mPraised.values()) {
			if (praised.contains(actor.get("relatedId").getAsString())) {
				count++;
			}
		}
		return count;
	}

	/** A video's messages from startTime to endTime (ms of video time), in video time order, at most maxnum. */
	private JsonArray messages(Map<String, String> p) throws Failure {
		String videoid = require(p, "videoid");
		long start = Long.parseLong(p.containsKey("startTime") ? p.get("startTime") : "0");
		long end = p.containsKey("endTime") ? Long.parseLong(p.get("endTime")) : Long.MAX_VALUE;
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonArray all = mMessages.get(videoid);
		if (all != null) {
			for (JsonElement element : all) {
				long time = element.getAsJsonObject().get("videoTime").getAsLong();
				if (time >= start && time <= end) {
					found.add(element.getAsJsonObject());
				}
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(a.get("videoTime").getAsLong(), b.get("videoTime").getAsLong());
			}
		});
		JsonArray result = new JsonArray();
		for (JsonObject message : found.subList(0, Math.min(found.size(), maxnum(p, 200)))) {
			result.add(message);
		}
		return result;
	}

	private JsonElement saveMessage(JsonObject member, Map<String, String> p) throws Failure {
		String videoid = video(require(p, "videoid")).get("videoid").getAsString();
		JsonObject message = new JsonObject();
		message.addProperty("msgId", "msg-" + (++mMessageSeq));
		message.addProperty("nickname", member.get("nickname").getAsString());
		message.addProperty("headImg", member.get("headPic").getAsString());
		message.addProperty("timestamp", System.currentTimeMillis());
		message.addProperty("content", require(p, "content"));
		message.addProperty("praiseCount", 0);
		message.addProperty("videoTime", Integer.parseInt(require(p, "videoTime")));
		if (!mMessages.containsKey(videoid)) {
			mMessages.put(videoid, new JsonArray());
		}
		mMessages.get(videoid).add(message);
		return null;
	}

	/** A video by its id; a show's id (a channel of video.show.list) gives the show's first video. */
	private JsonObject video(String videoid) throws Failure {
		for (JsonElement element : mData.getAsJsonArray("videos")) {
			if (videoid.equals(id(element, "showid"))) {
				return element.getAsJsonObject();
			}
		}
		return find("videos", "videoid", videoid);
	}

	private JsonObject highlights(String videoid) throws Failure {
		JsonObject result = new JsonObject();
		result.add("showid", video(videoid).get("showid"));
		result.addProperty("videoid", videoid);
		JsonElement list = mData.getAsJsonObject("highlights").get(videoid);
		result.add("highLightVoList", list == null ? new JsonArray() : list);
		return result;
	}

	/** The video's card timeline without the video itself. */
	private JsonElement interactionTimeline(String videoid) {
		JsonElement timeline = mData.getAsJsonObject("timelines").get(videoid);
		if (timeline == null) {
			return null;
		}
		JsonObject result = copy(timeline).getAsJsonObject();
		result.remove("videoPlay");
		return result;
	}

	private JsonObject vrTimeline(String videoid) {
		JsonObject result = new JsonObject();
		JsonElement items = mData.getAsJsonObject("vrTimeline").get(videoid);
		result.add("timeline", items == null ? new JsonArray() : items);
		return result;
	}

	/** Records the voter's answer (a member, else the device) and answers with the counts. */
	private JsonObject report(Map<String, String> p) throws Failure {
		String rid = require(p, "rid");
		String optionId = require(p, "optionId");
		JsonObject piece = piece(rid);
		if (!mVotes.containsKey(rid)) {
			mVotes.put(rid, new HashMap<String, String>());
		}
		mVotes.get(rid).put(voter(p), optionId);
		JsonElement answer = piece.getAsJsonObject("detail").get("answer");
		String message = "投票成功";
		if (answer != null && !answer.getAsString().isEmpty()) {
			message = answer.getAsString().equals(optionId) ? "回答正确" : "回答错误";
		}
		JsonObject result = new JsonObject();
		result.addProperty("message", message);
		result.add("optionCountRespVoList", options(piece));
		return result;
	}

	/** A card's options with their counts: the data's plus the votes recorded here. */
	private JsonArray options(JsonObject piece) {
		JsonArray result = new JsonArray();
		Map<String, String> votes = mVotes.get(piece.get("rid").getAsString());
		for (JsonElement element : piece.getAsJsonObject("detail").getAsJsonArray("optionList")) {
			JsonObject option = copy(element).getAsJsonObject();
			int count = option.get("count").getAsInt();
			if (votes != null) {
				count += Collections.frequency(votes.values(), option.get("optionId").getAsString());
			}
			option.addProperty("count", count);
			result.add(option);
		}
		return result;
	}

	/** The timeline card with this rid, in any video's timeline. */
	private JsonObject piece(String rid) throws Failure {
		for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("timelines").entrySet()) {
			for (JsonElement element : entry.getValue().getAsJsonObject().getAsJsonArray("timeline")) {
				if (rid.equals(element.getAsJsonObject().get("rid").getAsString())) {
					return element.getAsJsonObject();
				}
			}
		}
		throw new Failure("4004", "没有卡片 " + rid);
	}

	private JsonObject chatroom(String videoid) throws Failure {
		JsonObject result = new JsonObject();
		result.addProperty("chatroomid", "room-" + video(videoid).get("videoid").getAsString());
		return result;
	}

	private JsonObject find(String list, String idField, String id) throws Failure {
		for (JsonElement element : mData.getAsJsonArray(list)) {
			if (id.equals(id(element, idField))) {
				return element.getAsJsonObject();
			}
		}
		throw new Failure("4004", "没有找到 " + id);
	}

	/** The items after the one whose id is lastId (from the first when blank), at most max. */
	private static JsonArray page(JsonArray items, String idField, String lastId, int max) {
		int start = 0;
		if (lastId != null && !lastId.isEmpty()) {
			start = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (lastId.equals(id(items.get(i), idField))) {
					start = i + 1;
				}
			}
		}
		JsonArray page = new JsonArray();
		for (int i = start; i < items.size() && page.size() < max; i++) {
			page.add(items.get(i));
		}
		return page;
	}

	private static String id(JsonElement element, String idField) {
		return element.getAsJsonObject().get(idField).getAsString();
	}

	private static int maxnum(Map<String, String> p, int fallback) {
		return p.containsKey("maxnum") ? Integer.parseInt(p.get("maxnum")) : fallback;
	}

	private static String require(Map<String, String> p, String name) throws Failure {
		String value = p.get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure("4000", "缺少参数 " + name);
		}
		return value;
	}

	private static JsonElement copy(JsonElement element) {
		return new JsonParser().parse(element.toString());
	}

	private static String fileMd5(File file) {
		try {
			return md5(StandInServer.read(new FileInputStream(file)));
		} catch (IOException e) {
			return "";
		}
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
