/*
 * Provides two debug pickers, one for the API server address and one for the socket proxy flag.
 * Picking an item opens a confirm dialog through showDialog, and the change is applied only in
 * DialogCallBack.reDo. A server switch stores the address under API_PATH, passes it to OpenApi,
 * wipes plugin, patch, cache and ACache files, and logs the user out.
 */
package com.dravidor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.android.volley.cache.ACache;
import com.dravidor.R;
import com.dravidor.control.IMajorVideoHelper;
import com.dravidor.net.OpenApi;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.SharedPrefUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;

import java.io.File;

/**
 * Process-wide singleton. Each getmInstance call sets the Context that the dialogs are built on.
 */
public class ServerSwitchUtil {

	private static ServerSwitchUtil mInstance;
	private Context mContext;

	private ServerSwitchUtil(Context context) {
		this.mContext = context;
	}

	public static synchronized ServerSwitchUtil getmInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ServerSwitchUtil(context);
		}
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * The checked item comes from the saved API_PATH. Picking an item closes this list and opens
	 * the confirm dialog.
	 */
	public void showSingleBtnDialog() {
		String router = SharedPrefUtil.getInstance(mContext).getString(
				"API_PATH");
		final String[] items = { "线上正式版", "测试服" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.AlertDialog);
		builder.setTitle("选择服务器");
		builder.setSingleChoiceItems(items, whichServer(router),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeServer(which);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * A blank value or the production address gives 0, and the test address gives 1. Any other
	 * value also falls back to 0.
	 */
	private int whichServer(String router) {
		// 正式版线上
		if (StringUtils.isBlank(router)
				|| "http://api.prod.example/router/rest2"
						.equalsIgnoreCase(router)) {
			return 0;
		}
		// 测试服
		if ("http://192.168.1.254/openapi2/router/rest2"
				.equalsIgnoreCase(router)) {
			return 1;
		}
		return 0;
	}

	private void changeServer(int which) {
		// 清除插件
		// 切换接口
		switch (which) {
		case 0:
			showSelector("您选择切换到《线上正式版》" + "",
					"http://api.prod.example/router/rest2", 0);
			break;
		case 1:
			showSelector("您选择切换到《测试服》" + "",
					"http://192.168.1.254/openapi2/router/rest2", 1);
			break;
		default:
			break;
		}
	}

	/**
	 * index is unused; only content, the chosen address, matters.
	 */
	private void showSelector(String msg, final String content,
			@SuppressWarnings("unused") final int index) {
		DialogCallBack dcb = new DialogCallBack() {

			@Override
			public void reDo() {
				// Old plugin and cache files are deleted before the new address is saved and set,
				// and the logout comes last.
				clearPluginFiles(mContext);
				SharedPrefUtil.getInstance(mContext).putString("API_PATH",
						content);
				OpenApi.setRouter(content);
				ACache.get(mContext).clear();
				UserUtil.logout(mContext);
			}

			@Override
			public void cancelDo() {
			}
		};
		showDialog(mContext, "提示", msg, dcb);

	}

	/**
	 * Index 0 means the static ENABLE_SOCKET_PROXY flag is on, and index 1 means it is off.
	 */
	public void showProxyToggle() {
		boolean proxyState = IMajorVideoHelper.ENABLE_SOCKET_PROXY;
		final String[] items = { "开", "关" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.AlertDialog);
		builder.setTitle("负载均衡");
		builder.setSingleChoiceItems(items, whichProxyState(proxyState),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeState(which);
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private int whichProxyState(boolean proxyState) {
		return proxyState ? 0 : 1;
	}

	private void changeState(int which) {
		switch (which) {
		case 0:
			showSelector("负载均衡:开", 0);
			break;
		case 1:
			showSelector("负载均衡:关", 1);
			break;
		default:
			break;
		}
	}

	private void showSelector(String msg, final int index) {
		DialogCallBack dcb = new DialogCallBack() {

			@Override
			public void reDo() {
				// Only the in-memory static field changes; nothing is saved to SharedPrefUtil.
				IMajorVideoHelper.ENABLE_SOCKET_PROXY = index == 0;
			}

			@Override
			public void cancelDo() {
			}
		};
		showDialog(mContext, "提示", msg, dcb);
	}

	/**
	 * Best effort only. Delete results are ignored, only direct children of each directory are
	 * removed, so non-empty subdirectories stay. Any exception is printed and swallowed.
	 */
	public static void clearPluginFiles(Context context) {
		try {
			// 清除APK
			File plugin = new File(Environment.getExternalStorageDirectory(),
					Constant.getPluginDir());
			if (plugin.exists()) {
				File[] files = plugin.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
			// 清除Patch文件
			plugin = new File(Environment.getExternalStorageDirectory(),
					"/qianzu/fix.apatch");
			if (plugin.exists()) {
				plugin.delete();
			}
			// 清除缓存
			plugin = context.getCacheDir();
			if (plugin.exists()) {
				File[] files = plugin.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirm and Cancel both dismiss the dialog before calling reDo or cancelDo, and Back also
	 * calls cancelDo. A null callback only closes the dialog.
	 */
	public void showDialog(Context context, String title, String msg,
			final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				R.style.AlertDialog);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callBack != null)
							callBack.reDo();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (callBack != null)
							callBack.cancelDo();
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false leaves the default key handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (callBack != null)
						callBack.cancelDo();
				}
				return false;
			}
		});
		builder.create().show();
	}

	public interface DialogCallBack {
		void reDo();

		void cancelDo();
	}

}
