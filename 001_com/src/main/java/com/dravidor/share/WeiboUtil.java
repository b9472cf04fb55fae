/*
 * Wraps the Weibo SDK for a single app-wide instance that handles Weibo sign-in and sharing.
 * Sign-in runs through an SSO handler; a valid token is stored and then posted to the app's own
 * login endpoint. Sharing builds a text, image, webpage or video object and sends it to the
 * installed Weibo app. It chooses a multi-message or single-message request based on the app's
 * reported API level, and each send reports a share event tagged with the media type.
 */
package com.dravidor.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.dravidor.AubeApplication;
import com.dravidor.R;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UmengUtils;
import com.telmetor.bnf.model.WXLoginModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.share.ShareModule;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;
import com.ryg.dynamicload.DLProxyFragmentActivity;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Only one instance exists, so the share API is created and registered once, using the Activity
 * from the first getInstance call.
 */
public class WeiboUtil {
	private static WeiboUtil mInstance;
	private IWeiboShareAPI  mWeiboShareAPI = null;
	/**
	 * Holds the first Activity passed to getInstance; the multi-message path reports analytics
	 * against it rather than the caller's activity.
	 */
	private Context context;

	private WeiboUtil(Activity context) {
		this.context = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WeiboConstants.APP_KEY);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances; the Activity passed
	 * on later calls is ignored.
	 */
	public static synchronized WeiboUtil getInstance(Activity context) {
		if (mInstance == null) {
			mInstance = new WeiboUtil(context);
		}

		return mInstance;
	}

	/**
	 * The SDK turns the callback Intent into a BaseResponse, which is only logged here; the null
	 * check guards the log line alone, not the call below it.
	 */
	public void handleWeiboResponse(Intent intent) {
		Utils.Log("WEIBO", "get weibo response_1");
		if( mWeiboShareAPI != null )
		{
			Utils.Log("WEIBO", "get weibo response_2");
		}
		mWeiboShareAPI.handleWeiboResponse(intent, new IWeiboHandler.Response() {

			@Override
			public void onResponse(BaseResponse baseResp) {
				Utils.Log("WEIBO", "get weibo response_3");
				if (baseResp != null) {
					Utils.Log("WEIBO", baseResp.getType()+"");
				}
			}
		});
	}

    /**
     * On success the token is saved first and then exchanged with the server; an unsessioned token
     * is dropped without a toast and without calling the listener.
     */
    public void authorize(final Context context, SsoHandler mSsoHandler, final Response.Listener<WXLoginModel> listener)
    {
		mSsoHandler.authorize(new WeiboAuthListener() {
            
            @Override
            public void onWeiboException( WeiboException e ) {
	            e.printStackTrace();
	            Toast.makeText(context,
	                "微博登陆异常", 
	                Toast.LENGTH_LONG).show();
            }
            
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken accessToken = Oauth2AccessToken
						.parseAccessToken(values);
				if (accessToken.isSessionValid()) {
					AccessTokenKeeper.writeAccessToken(context, accessToken);
					doWeiboLogin(context, accessToken, listener);
				}
			}

            @Override
            public void onCancel() {
                Toast.makeText(context,
                    "授权取消", 
                    Toast.LENGTH_LONG).show();
            }
		});
    }
    
    /**
     * Sends the Weibo uid and token with a fixed method name; the server's reply is parsed into
     * WXLoginModel and handed to the caller's listener.
     */
    private void doWeiboLogin(Context context, Oauth2AccessToken accessToken, Response.Listener<WXLoginModel> listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", accessToken.getUid());
        params.put("accessToken", accessToken.getToken());

        params.put("method", "com.dravidor.ucenter.weibo.login");

        GewaraJSONRequest<WXLoginModel> mGewaraRequest = new GewaraJSONRequest<WXLoginModel>(
                WXLoginModel.class, params, listener);
        CommonDataLoader.getInstance(context).startCacheLoader("", mGewaraRequest, true);
    }
    
    /**
     * A missing token changes nothing; only a stored token whose session is no longer valid clears
     * the local user data.
     */
    public static void checkAccessToken(Context context) {
        // 读取保存的Token
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
        // 对Token进行有效性检测
        if (accessToken != null && !accessToken.isSessionValid()) {
            UserUtil.clearData(context);
        }
    }
    
    /**
     * Removes only the stored Weibo token; user data cleared by checkAccessToken is left untouched
     * here.
     */
    public void logout(Context context) {
        AccessTokenKeeper.clear(context);
    }
    
    public static TextObject getTextObj(String content)
    {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }
    
    /**
     * Refers to the image by file path, so the file must still exist when the Weibo app reads it.
     */
    public static ImageObject getImageObj(String path, String content)
    {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = path;
        imageObject.title = content;
        return imageObject;
    }
    
    public static ImageObject getImageObj(Bitmap bm, String content)
    {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bm);
        imageObject.title = content;
        return imageObject;
    }
    
    /**
     * Each call gets a fresh GUID as its identifier; a null thumb falls back to the bundled icon,
     * decoded from application-level resources so no Activity is needed.
     */
    public static WebpageObject getWebpageObj(String title, String desc, String url, Bitmap thumb)
    {
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = title;
        webpageObject.description = desc;
        Bitmap bitmap = null;
        if( thumb != null ) 
            bitmap = thumb;
        else
            bitmap = BitmapFactory.decodeResource(AubeApplication.appContext.getResources(), R.drawable.icon_rect);
        webpageObject.setThumbImage(bitmap);
        webpageObject.actionUrl = url;
        return webpageObject;
    }

    /**
     * The title also serves as the description.
     */
    public static VideoObject getVideoObj(String title, Bitmap bitmap, String uri)
    {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = title;
        videoObject.description = title;
        ByteArrayOutputStream baos = null;
        // The JPEG buffer at quality 85 is used only to log its byte size; the thumbnail set below
        // is the original bitmap. A null bitmap throws inside this try and is caught and logged.
        try
        {
            baos = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, baos);
            Utils.sysout("final size:" + baos.toByteArray().length);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            LogUtil.e("Weibo.BaseMediaObject", "put thumb failed");
        }
        finally
        {
            if(baos != null)
                try
                {
                    baos.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
        }
        videoObject.setThumbImage(bitmap);
        videoObject.actionUrl = uri;
        videoObject.dataUrl = "www.video-portal.example";
        videoObject.dataHdUrl = "www.video-portal.example";
        videoObject.duration = 10;
        return videoObject;
    }

    /**
     * Unlike the three-argument overload, this one does not check that Weibo is installed and
     * always uses a single-message request, but it does reject a null object.
     */
    public void sendMessage(Activity activity, BaseMediaObject object) {
        if (object == null) {
            Toast.makeText(activity, "分享内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if( mWeiboShareAPI.isWeiboAppSupportAPI() ) {
            sendSingleMessage(activity, object);
        } else {
            Toast.makeText(activity, "微博版本不支持", Toast.LENGTH_SHORT).show();
        }
    }
    
	/**
	 * Checks run in this order: the app must be installed, then it must support the API. The
	 * object is not null-checked here.
	 */
	public void sendMessage(Activity activity, BaseMediaObject object, String content) {
        if( !mWeiboShareAPI.isWeiboAppInstalled() ) {
            Toast.makeText(activity, "您还没有安装微博!", Toast.LENGTH_SHORT).show();
            return;
        }
        if( mWeiboShareAPI.isWeiboAppSupportAPI() ) {
            // Multi-message sharing needs a sufficiently recent Weibo app
            boolean supportMultiMsg = (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351);
            if (supportMultiMsg) {
                sendMultiMessage(activity, object, content);
            } else {
                // Older clients receive only the media object, so the content text is dropped on
                // this path.
                sendSingleMessage(activity, object);
            }
        } else {
            Toast.makeText(activity, "微博版本不支持", Toast.LENGTH_SHORT).show();
        }
	}

    /**
     * Text is attached only when the content is not blank. Images go in the dedicated image slot;
     * any other media goes in the generic media slot, and its type tag stays "unknown" unless it
     * is a webpage or a video.
     */
    private void sendMultiMessage(Activity activity, BaseMediaObject object, String content) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if( StringUtils.isNotBlank(content) ) {
            message.textObject = getTextObj(content);
        }
        String type = "unknown";
        if( object instanceof ImageObject ) {
            message.imageObject = (ImageObject) object;
            type = "img";
        } else {
            if( object instanceof WebpageObject )
                type = "url";
            else if( object instanceof VideoObject )
                type = "video";
            message.mediaObject = object;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, so two sends in the same
        // millisecond share an id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        UmengUtils.reportUmengEvent(context, "SHARE_VIA_WEIBO", type);
        mWeiboShareAPI.sendRequest(activity, request);
        
    }
    
    /**
     * Only one media object fits in a single message, so no separate text is sent.
     */
    private void sendSingleMessage(Activity activity, BaseMediaObject media) {
        WeiboMessage message = new WeiboMessage();
        message.mediaObject = media;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        String type = "unknown";
        if( media instanceof ImageObject )
            type = "img";
        else if( media instanceof WebpageObject )
            type = "url";
        else if( media instanceof VideoObject )
            type = "video";
        // Reports against the calling activity, whereas the multi-message path uses the stored
        // context.
        UmengUtils.reportUmengEvent(activity, "SHARE_VIA_WEIBO", type);
        mWeiboShareAPI.sendRequest(activity, request);
    }
    
    public void startShareVideo(Activity activity, String title, String url, Bitmap bm)
    {
        // When no thumbnail is given, a plugin-hosted DLProxyFragmentActivity supplies its
        // getSuperResources result, presumably the host's resources where the icon lives; any
        // other activity uses its own resources.
        if(bm == null)
        {
            Resources res = activity instanceof DLProxyFragmentActivity ? ((DLProxyFragmentActivity)activity).getSuperResources() : activity.getResources();
            bm = BitmapFactory.decodeResource(res, R.drawable.icon_rect);
        }
        VideoObject content = getVideoObj(title, bm, url);
        // The title doubles as the accompanying text.
        sendMessage(activity, content, title);
    }

    public void startShareImg(Activity activity, String imgFilePath, String content)
    {
        ImageObject imageObject = getImageObj(imgFilePath, content);
        sendMessage(activity, imageObject, content);
    }
    
    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public void startShare(Context context, ShareModule module) {
        BaseMediaObject article = getWebpageObj(module.title, module.content, module.shareUrl, module.imgBm);
        sendMessage((Activity) context, article, module.content);
    }

}
