package com.dravidor.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dravidor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

/** The danmaku seed R.raw.comment_new, loaded as DanmukuFlameHelper loads it, parses into timed danmakus. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BiliDanmukuParserTest {

	@Test
	public void parsesTheSeedComments() throws Exception {
		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
		loader.load(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.comment_new));
		BaseDanmakuParser parser = new BiliDanmukuParser();
		parser.load(loader.getDataSource());
		DanmakuContext config = DanmakuContext.create();
		List<BaseDanmaku> danmakus = parser.setConfig(config).setDisplayer(config.getDisplayer())
				.getDanmakus().subList(0, Long.MAX_VALUE);

		assertEquals(2, danmakus.size());
		assertEquals(1500, danmakus.get(0).time);
		assertEquals(BaseDanmaku.TYPE_SCROLL_RL, danmakus.get(0).getType());
		assertEquals("开播了", danmakus.get(0).text);
		assertEquals(0xFFFFFFFF, danmakus.get(0).textColor);
		assertEquals(3000, danmakus.get(1).time);
		assertEquals(0xFFFFFF00, danmakus.get(1).textColor);
		assertEquals(25 * 0.4f, danmakus.get(1).textSize, 0.001f);
	}
}
