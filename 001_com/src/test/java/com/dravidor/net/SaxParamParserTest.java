package com.dravidor.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The CC playinfo request is signed: params sorted, then time, then the salted MD5 hash. */
public class SaxParamParserTest {

	@Test
	public void signsTheSortedQueryWithTimeAndSalt() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("videoid", "A1 B2");
		params.put("userid", "U9");
		Map<String, String> signed = SaxParamParser.doTHQS(params);

		assertEquals(Arrays.asList("userid", "videoid", "time", "hash"), new ArrayList<String>(signed.keySet()));
		assertEquals("A1 B2", signed.get("videoid"));
		String query = "userid=U9&videoid=A1+B2&time=" + signed.get("time") + "&salt=YOUR_CC_API_KEY";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(query.getBytes("UTF-8"));
		assertEquals(String.format("%032X", new BigInteger(1, md5)), signed.get("hash"));
	}
}
