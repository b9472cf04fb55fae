/*
 * Loads plugin packages for the home screen and fetches the data they display. getHomeModules
 * requests the module list. For each module, loadPluginFile reuses a local file whose MD5 matches,
 * copies one from assets, or downloads it, then installs it through DLPluginManager into the
 * shared PluginPackageManager. A PluginPkgCount sized to the module count is counted down once per
 * module and once more when getHomeData returns, and only after that final count does the observer
 * hand the cached category model to the UI listener. The layout inflaters and the theme calls read
 * from the same package manager held by this process-wide singleton.
 */
package com.dravidor.activity;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.dravidor.model.HomeCategoryModel;
import com.dravidor.model.ModuleData;
import com.dravidor.model.ModuleItem;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UmengUtils;
import com.telmetor.bnf.dl.DLClassInflate;
import com.telmetor.bnf.dl.DLLayout;
import com.telmetor.bnf.dl.DynamicLoaderHelper;
import com.telmetor.bnf.dl.PluginPackageManager;
import com.telmetor.bnf.dl.video.DLVideoLayout;
import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.net.PluginPkgLoader;
import com.telmetor.bnf.utils.FileMD5Verify;
import com.telmetor.bnf.utils.StorageUtil;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.UserUtil;
import com.telmetor.bnf.utils.Utils;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 扩展模块加载，包括splashscreen, 主页模块，主页数据等
 */
public class PluginLoader {

	private static final String TAG = PluginLoader.class.getSimpleName();

	public static final String UCENTER_CODE = "ucenter";
	public static final String UCENTER_CLASS = "com.telmetor.pluginuser.UserCenterInflate";
	public static final String GUIDE_CODE = "android-guide";
	public static final String GUIDE_CLASS = "com.telmetor.pluginguide.GuideInflate";

	public static final String TEMPLATE_ACTOR = "actor";
	public static final String HEADER_ACTOR = "actorHead";
	public static final String ACTOR_CONTENT = "actorContent";
	public static final String TEMPLATE_INDEX = "index";
	public static final String HEADER_INDEX = "indexHead";
	public static final String GUIDE_VERSION = "GUIDE_VERSION";
	public static final String MODULE_VIDEO_CARD_CONTROL = "cardseq";
	public static final String MODULE_VIDEO_CARD_CONTROL_CLASS = "com.telmetor.pluginvideo.VideoInflate";

	private static PluginLoader mInstance;
	private Context mContext;
	private PluginLoader(Context context) {
		mContext = context;
		mPluginPkgManager = PluginPackageManager.getInstance();
	}
	/**
	 * Synchronized lazy singleton; the context from the first call is kept, and contexts passed on
	 * later calls are ignored.
	 */
	public static synchronized PluginLoader getmInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PluginLoader(context);
		}
		return mInstance;
	}

	private PluginPackageManager mPluginPkgManager;
	private PluginPkgCount mPluginPkgCount;

	/**
	 * Replaced on each getHomeModules call and attached to the counter built for that call's
	 * response.
	 */
	public Observer mPkgCountObserver;
	private IModuleStateListener mModuleListener;
	private HomeCategoryModel mCategoryModel;
	/**
	 * Set once a downloaded plugin has been handled, whether or not its MD5 matched.
	 */
	private boolean mUpdatable = false;
	/**
	 * Set when any module has to be downloaded, so the completion observer reports an update
	 * event.
	 */
	private boolean mPluginNeedUpdate = false;
	/**
	 * Filled from the version of the guide module while plugins load; empty until that module is
	 * seen.
	 */
	private String mGuideVersion = "";

	public boolean isUpdatable() {
		return mUpdatable;
	}

	private void setUpdatable(boolean updatable) {
		this.mUpdatable = updatable;
	}

	public String getGuideVersion() {
		return mGuideVersion;
	}

	/**
	 * 插件加载成功后监听
	 */
	public interface IModuleStateListener {
		void deliverResponse(HomeCategoryModel model);

		void deliverNoAccessPermissionError();
	}

	public interface ISplashListener {
		void deliverResponse(ThemeModel theme);
	}

	/**
	 * 插件下载数量监听类
	 */
	public class PluginPkgCount extends Observable {
		/**
		 * Counts pending loads down and notifies observers only when the count drops below zero,
		 * that is after size + 1 calls.
		 */
		private int mPluginPkgCount = 0;

		public PluginPkgCount(int size) {
			mPluginPkgCount = size;
		}

		/**
		 * 插件下载计数器
		 */
		public void countDown() {
			// Example: with 3 modules the counter starts at 3. Three plugin loads bring it to 0,
			// and the home data response brings it to -1, which fires the notification; any
			// further call fires it again.
			mPluginPkgCount--;
			Utils.Log(TAG, mPluginPkgCount + "...left to be done");
			if (mPluginPkgCount < 0) {
				setChanged();
				notifyObservers();
			}
		}
	}

	/**
	 * 获取插件列表
	 */
	public void getHomeModules(IModuleStateListener mUIListener) {
		/* 插件下载监听变化回调 */
		mPkgCountObserver = new Observer() {
			// Runs once the counter goes negative: reports an update event if any plugin had to be
			// downloaded, then delivers the home data model, which is null if that request failed.
			@Override
			public void update(Observable o, Object arg) {
				if (mPluginNeedUpdate) {
					UmengUtils.reportUmengEvent(mContext, "PLUGIN_UPDATE");
				}
				if (mModuleListener != null) {
					mModuleListener.deliverResponse(mCategoryModel);
				}
			}
		};
		mModuleListener = mUIListener;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.module.android.list");
		GewaraJSONRequest<ModuleData> request = new GewaraJSONRequest<ModuleData>(ModuleData.class, params,
				new Response.Listener<ModuleData>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(ModuleData response) {
						// A null, unsuccessful or empty module list falls through to
						// onErrorResponse, so the listener receives null and no counter is
						// created.
						if (response != null && response.success()) {
							if (response.size() > 0) {
								// The counter is sized to the module count, and getHomeData
								// supplies the one extra countDown needed to reach the
								// notification.
								mPluginPkgCount = new PluginPkgCount(response.size());
								mPluginPkgCount.addObserver(mPkgCountObserver);
								for (ModuleItem item : response.data) {
									loadPluginFile(item);
								}

								// 获取模块数据
								getHomeData();
								return;
							}
						}
						onErrorResponse(null);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mModuleListener != null) {
							mModuleListener.deliverResponse(null);
						}
					}

				});
		CommonDataLoader.getInstance(mContext).startHttpLoader(request);
	}

	/**
	 * 从本地、assets或者网络上获取插件
	 * @param item
	 */
	private void loadPluginFile(ModuleItem item) {
		// Each branch leads to a countDown, either directly, inside copyPluginFromAssets, or in
		// the download callbacks. An exception here is logged and also counted down, so a failing
		// module does not stall completion.
		try {

			String packageName = mContext.getPackageName();
			// The local file name is the app package name with dots replaced by underscores, then
			// an underscore and the plugin file name; for example, package a.b and file p.apk give
			// a_b_p.apk.
			String downFileLabel = packageName.replace(".", "_") + "_"
					+ item.getFileName();
			Utils.Log(TAG, "load plugin..." + downFileLabel);

			if (GUIDE_CODE.equalsIgnoreCase(item.modelCode)) {
				this.mGuideVersion = item.version; // 插件版本号
			}

			boolean bsdReady = StorageUtil.checkSDWritePermission(mContext);
			Utils.sysout("-----sd permission ..." + bsdReady);
			// Whether SD writing is allowed decides where the plugin file is placed and is passed
			// on to the downloader.
			File file = BasicNetwork.newPluginFile(downFileLabel, bsdReady);

			Utils.sysout("-----target file..." + file.getPath());

            /* 本地存在插件时进行md5校验，通过则直接安装，否则删除后重新下载；
             * 本地不存在插件时先尝试从assets拷贝，失败再从网络下载
             */
			if (file.exists()) {
				Utils.sysout("-----check file..." + item.getFileName());
				// A file whose checksum does not match item.md5 is deleted and fetched again.
				if (FileMD5Verify.md5sum(file, item.md5)) {
					Utils.sysout("-----verify..." + downFileLabel);
					installPlugins(item, file.getPath());
					mPluginPkgCount.countDown();
				} else {
					file.delete();
					Utils.sysout("-----delete and start to download..." + downFileLabel);
					downloadPlugin(item, bsdReady);
				}
			} else if (!copyPluginFromAssets(item)) {
				Utils.Log(TAG, "load plugin..." + downFileLabel + "___from network");
				downloadPlugin(item, bsdReady);
			} else {
				Utils.sysout("-----copy from assets success..." + downFileLabel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPluginPkgCount.countDown();
		}
	}

	// 从assets获取插件文件
	private boolean copyPluginFromAssets(ModuleItem item) {
		// Returns true only after the asset was copied, installed and counted down. A false result
		// sends loadPluginFile to the network, and nothing has been counted here in that case.
		boolean copied = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String downFileLabel = mContext.getPackageName().replace(".", "_") + "_" + item.getFileName();
			is = mContext.getAssets().open(item.getFileName());
			if (is != null) {
				File file = BasicNetwork.newPluginFile(downFileLabel);
				fos = new FileOutputStream(file);
				// Copies in 1 KB chunks until read returns -1.
				byte[] buf = new byte[1024];
				int count;
				while ((count = is.read(buf)) != -1) {
					fos.write(buf, 0, count);
				}
				is.close();
				fos.close();
				// Installation runs after both streams are closed, so the file is complete on
				// disk.
				installPlugins(item, file.getPath());
				mPluginPkgCount.countDown();
				copied = true;
				Utils.Log(TAG, "load plugin..." + downFileLabel + "_from assets success");
			}
		} catch (Exception e) {
			// assets中没有该插件时会抛出异常，返回false
			e.printStackTrace();
		} finally {
			// Closing again in finally covers the path where opening or copying throws midway.
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}

		return copied;
	}
	/**
	 * 下载插件
	 * @param item 插件模块
	 * @param isSdExists 是否有SD卡写入权限
	 */
	private void downloadPlugin(final ModuleItem item, boolean isSdExists) {
		// Records that a download happened, so the completion observer reports the update event.
		mPluginNeedUpdate = true;
		PluginPkgLoader.getInstance(mContext).startPluginLoader(item.download,
				item.getFileName(), isSdExists, new Response.Listener<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onResponse(String response) {
						// response is the downloaded file's path. The file is installed only if
						// its MD5 matches, but it is counted down either way so completion is not
						// held up.
						boolean verify = FileMD5Verify.md5sum(response, item.md5);
						if (verify) {
							installPlugins(item, response);
						}
						setUpdatable(true);
						mPluginPkgCount.countDown();
						Utils.Log(TAG, "plugin.." + item.packagename
								+ " download success at:" + response
								+ ", verify " + (verify ? "success" : "fail"));
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// 无法读写缓存目录时通知权限错误
						if (mModuleListener != null) {
							// Probing the cache directory separates a storage access problem from
							// other failures: the UI hears about missing access only if that probe
							// throws. The module is counted down in either case.
							try {

								BasicNetwork
										.getCacheDir("/qianzu/temp");
							} catch (Exception e) {
								e.printStackTrace();
								mModuleListener
										.deliverNoAccessPermissionError();
							}
						}
						mPluginPkgCount.countDown();
					}

				}, new Response.ProgressListener() {
					@Override
					public void onProgress(float progress) {
					}
				});
	}

	/**
	 * Synchronized so that installs triggered from the loading loop and from download callbacks
	 * register one at a time, each stored under its module code.
	 */
	private synchronized void installPlugins(ModuleItem item, String moduleFile) {

		Utils.sysout("install......." + item.modelCode);
		// 加载插件到内存
		DLPluginManager manager = DLPluginManager.getInstance(mContext);
		DLPluginPackage pkg = manager.loadApk(moduleFile);
        mPluginPkgManager.putModule(item.modelCode, pkg);
	}

	public boolean hasModule(String moduleCode) {
		return mPluginPkgManager.hasModule(moduleCode);
	}

	public DLPluginPackage getModule(String moduleCode) {
		return mPluginPkgManager.getModule(moduleCode);
	}

	/**
	 * 获取主页数据
	 */
	public void getHomeData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("templateCode", TEMPLATE_INDEX);
		// This listener supplies the extra countDown: it caches the model, which is null on error,
		// for the completion observer.
		getData(params, new IModuleStateListener() {
				@Override
				public void deliverResponse(HomeCategoryModel model) {
					mCategoryModel = model;
					mPluginPkgCount.countDown();
				}

				@Override
				public void deliverNoAccessPermissionError() {
				}

		});
	}

	/**
	 * Additional parameters are merged after the method name, so a "method" key among them would
	 * replace it. Both outcomes go to listener.deliverResponse, with null on error.
	 */
	public void getData(HashMap<String, String> additonParams, final IModuleStateListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.template.data");
		if (additonParams != null) {
			params.putAll(additonParams);
		}
		GewaraJSONRequest<HomeCategoryModel> request = new GewaraJSONRequest<HomeCategoryModel>(
				HomeCategoryModel.class, params,
				new Response.Listener<HomeCategoryModel>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onResponse(HomeCategoryModel response) {
						if (listener != null) {
							listener.deliverResponse(response);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.deliverResponse(null);
						}
					}
				});
		CommonDataLoader.getInstance(mContext).startHttpLoader(request);
	}


	/**
	 * Returns null for blank arguments, for a template class that fails to load, or on any
	 * exception. isHeader chooses between the inflater's widget class and its list item class.
	 */
	public DLLayout inflatePluginLayout(Context activity, String moduleCode,
										String template, boolean isHeader) {
		DLLayout view = null;
		try {
			if (StringUtils.isBlank(moduleCode) || StringUtils.isBlank(template)) {
				return view;
			}
			DLPluginPackage pkg = getModule(moduleCode);
			DLClassInflate inflate = DynamicLoaderHelper
					.loadTargetClass(activity, pkg, template);
			if (inflate != null) {
				String widgetClass = isHeader ? inflate.getWidgetClass() : inflate
						.getListItemClass();
				view = DynamicLoaderHelper.loadTargetLayout(activity, pkg,
						widgetClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Follows the same flow as inflatePluginLayout but always uses the widget class and builds a
	 * video layout.
	 */
	public DLVideoLayout inflateVideoPluginLayout(Context activity, String moduleCode, String className) {
		DLVideoLayout view = null;
		try {
			if (StringUtils.isBlank(moduleCode) || StringUtils.isBlank(className)) {
				return view;
			}
			DLPluginPackage pkg = getModule(moduleCode);
			DLClassInflate inflate = DynamicLoaderHelper.loadTargetClass(activity, pkg, className);
			if (inflate != null) {
				String widgetClass = inflate.getWidgetClass();
				view = DynamicLoaderHelper.loadVideoLayout(activity, pkg, widgetClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	/**
	 * This variant takes an already loaded package, so it skips both the lookup by module code and
	 * the blank-argument check.
	 */
	public DLLayout inflatePluginLayout(Context activity,
			DLPluginPackage pkg, String template, boolean isHeader) {
		DLLayout view = null;
		try {
			DLClassInflate inflate = DynamicLoaderHelper
					.loadTargetClass(activity, pkg, template);
			if (inflate != null) {
				String widgetClass = isHeader ? inflate.getWidgetClass() : inflate.getListItemClass();
				view = DynamicLoaderHelper.loadTargetLayout(activity, pkg, widgetClass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 从服务器获取splashscreen
	 * @param context
	 * @param listener
	 */
	public void getSplashScreen(final Context context, final ISplashListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.screen.loading");
		GewaraJSONRequest<ThemeModel> request = new GewaraJSONRequest<ThemeModel>(
				ThemeModel.class, params,
				new Response.Listener<ThemeModel>() {
					@Override
					public void onStart() {

					}

					// Only a successful response updates the stored theme, saves share details and
					// reaches the listener; failures and unsuccessful responses are silent, so the
					// listener may never be called.
					@Override
					public void onResponse(ThemeModel response) {
						if (response != null && response.success()) {
							mPluginPkgManager.updateTheme(response);
							UserUtil.saveBasicShareDetails(context, response);
							if (listener != null) {
								listener.deliverResponse(response);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}

				});
		CommonDataLoader.getInstance(context).startHttpLoader(request);
	}

	public ThemeModel getTheme() {
		return mPluginPkgManager.getTheme();
	}

}
