// Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.parser.android): parses Bilibili
// comment XML, <i><d p="seconds,mode,size,color,...">text</d>...</i>. Modes 1-3 scroll right to
// left, 4 sits at the bottom, 5 at the top, 6 scrolls left to right; other modes are skipped. The
// size is scaled by the display density less 0.6, the colour is RGB.
package master.flame.danmaku.danmaku.parser.android;

import android.graphics.Color;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {

    @Override
    public Danmakus parse() {
        final Danmakus result = new Danmakus();
        if (mDataSource == null) {
            return result;
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse((InputStream) mDataSource.data(), new DefaultHandler() {
                private BaseDanmaku item;
                private StringBuilder text;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    String name = localName.length() > 0 ? localName : qName;
                    String p = attributes.getValue("p");
                    if (!"d".equalsIgnoreCase(name) || p == null) {
                        return;
                    }
                    String[] values = p.split(",");
                    if (values.length < 4) {
                        return;
                    }
                    int mode = Integer.parseInt(values[1].trim());
                    // Mode 7 comes back null from this stub's factory, so such comments are
                    // dropped, unlike the library's parser, which turns mode 7 into a special,
                    // positioned danmaku.
                    item = mContext.mDanmakuFactory.createDanmaku(mode >= 1 && mode <= 3 ? BaseDanmaku.TYPE_SCROLL_RL : mode);
                    if (item != null) {
                        item.time = (long) (Float.parseFloat(values[0].trim()) * 1000);
                        item.textSize = Float.parseFloat(values[2].trim()) * (mDisp.getDensity() - 0.6f);
                        item.textColor = (int) (0xff000000L | Long.parseLong(values[3].trim()));
                        item.textShadowColor = item.textColor == Color.BLACK ? Color.WHITE : Color.BLACK;
                        text = new StringBuilder();
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (item != null) {
                        text.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    if (item != null) {
                        item.text = text.toString();
                        if (item.text.length() > 0) {
                            result.addItem(item);
                        }
                        item = null;
                    }
                }
            });
        } catch (Exception e) {
            Log.w("BiliDanmukuParser", "comment XML ends early: " + e);
        }
        return result;
    }
}
