/*
 * Gives Volley's ImageLoader an in-memory bitmap cache whose budget is one eighth of the heap
 * maximum, measured in bitmap bytes. Every getBitmap and putBitmap call raises a per-URL count.
 * The cache's lessRefered hook compares that count with a threshold that updateReferLevel raises,
 * and shouldBeEvicted defers to the resource set filled by addRes. The count map, the threshold
 * and the resource set are static, so all instances share them.
 */
package com.telmetor.bnf.net;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.LruCache;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class BitmapCache  implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;
    /**
     * Only the keys matter here, and every value is null. addRes builds each key with
     * ImageLoader.getCacheKey(res, 0, 0).
     */
    private static HashMap mShouldCachedRes = new HashMap();
    /**
     * Threshold used by lessRefered. It starts at 1 and only grows, because clear does not reset
     * it.
     */
    private static int MIN_REFERENCE = 1;
    private static HashMap<String, Integer> mReferenceIndicator = new HashMap<String, Integer>();
    
    public static void addRes(String res) {
		if (mShouldCachedRes == null) {
			mShouldCachedRes = new HashMap();
		}
		if (!StringUtils.isBlank(res)) {
			mShouldCachedRes.put(ImageLoader.getCacheKey(res,0, 0), null);
		}
	}
    
	public static boolean existRes(String res) {
		boolean isExist = false;
		if (mShouldCachedRes != null && mShouldCachedRes.containsKey(res)) {
			isExist = true;
			Utils.Log("LRUCACHE RELEASE:", res);
		}
		
		return isExist;
	}
    
    public BitmapCache() 
    {
        // The budget is maxMemory/8 in sizeOf units. A 64 MB heap gives 8 MB, which holds about
        // 209 bitmaps of 100x100 at 4 bytes per pixel (rowBytes 400 x height 100 = 40,000).
        mCache = new LruCache<String, Bitmap>(
        		(int) (Runtime.getRuntime().maxMemory() / 8))
         {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
            	return bitmap.getRowBytes() * bitmap.getHeight();
            }
            
            @Override
            public boolean shouldBeEvicted(Map.Entry<String, Bitmap> actualentry) {
                if (actualentry != null) {
                    return existRes(actualentry.getKey());
                } else {
                    return false;
                }
            }

            @Override
            public boolean lessRefered(Map.Entry<String,Bitmap> actualentry) {
                if (actualentry != null) {
                    try {
                        String key = actualentry.getKey();
                        if (mReferenceIndicator.containsKey(key)
                                && mReferenceIndicator.get(key) <= MIN_REFERENCE) {
                            return true;
                        }
                    } catch (Exception e) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void updateReferLevel() {
                MIN_REFERENCE++;
            }
        };
    }
	
	private void updateReference(String url) {
        if (mReferenceIndicator == null) {
            mReferenceIndicator = new HashMap<String, Integer>();
        }

        if (mReferenceIndicator.containsKey(url)) {
            int old = mReferenceIndicator.get(url);
            mReferenceIndicator.put(url, old + 1);
        } else {
            mReferenceIndicator.put(url, 1);
        }
    }
	
	@Override
	public Bitmap getBitmap(String url) {
		// The read is counted before the lookup, so a miss still raises the count.
		updateReference(url);
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
		updateReference(url);
	}
	
	@Override
	public void clear() {
		if (mCache != null) {
			mCache.clear();
		}
		if (mReferenceIndicator != null) {
            mReferenceIndicator.clear();
        }
	}
	
	@Override
	public void releaseBitmap(String res) {
		if (mCache != null) {
			mCache.remove(res);
		}
	}

}
