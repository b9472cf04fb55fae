/*
 * Keeps one process-wide manager that fetches the list of plugin modules and makes sure each
 * module's package is on disk with a matching MD5, by reusing a local file, copying it from assets
 * or downloading it. Each package is then loaded into the dynamic loader under its module code.
 * getHomeModules drives this: a PluginPkgCount holds one slot per module plus one for the index
 * template data, and its observer hands the stored home category model to the caller once the
 * count drops below zero. Screens later look packages up with hasModule or getModule and build
 * views through inflatePluginLayout. The splash theme is fetched separately, and the last
 * successful one is cached.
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
import com.telmetor.bnf.model.ThemeModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.net.PluginPkgLoader;
import com.telmetor.bnf.utils.FileMD5Verify;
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

public class PluginPackageManager {
	
	private static final String TAG = PluginPackageManager.class.getSimpleName();

	public static final String GUIDE_CODE = "android-guide";
	public static final String UCENTER_CODE = "ucenter";
	public static final String UCENTER_CLASS = "com.telmetor.pluginuser.UserCenterInflate";
	public static final String GUIDE_CLASS = "com.telmetor.pluginguide.GuideInflate";
	public static final String GUIDE_VERSION = "GUIDE_VERSION";

	public static final String TEMPLATE_ACTOR = "actor";
	public static final String TEMPLATE_INDEX = "index";

	public static final String HEADER_INDEX = "indexHead";
	public static final String HEADER_ACTOR = "actorHead";

	public static final String ACTOR_CONTENT = "actorContent";

	private static PluginPackageManager mInstance;

	private Context mContext;
	private HomeCategoryModel mCategoryModel;
	private ThemeModel mTheme;

	private IModuleStateListener mModuleListener;

	/**
	 * mPluginNeedUpdate becomes true as soon as any download starts, and mUpdatable becomes true
	 * once any download responds, whether or not its MD5 matched; nothing here sets either back to
	 * false.
	 */
	private boolean mUpdatable = false, mPluginNeedUpdate = false;
	private String mGuideVersion = "";

	/**
	 * Keyed by module code and created lazily on the first install, so it stays null until then;
	 * hasModule and getModule check for that. A second install under the same code replaces the
	 * first.
	 */
	private HashMap<String, DLPluginPackage> mModulePkgMaps;

	private PluginPkgCount mPluginPkgCount;
	
	public Observer mPkgCountObserver;
	
	public interface IModuleStateListener {
		public void deliverResponse(HomeCategoryModel category);

		public void deliverNoAccessPermissionError();
	}

	public interface ISplashListener {
		public void deliverResponse(ThemeModel theme);
	}

	private PluginPackageManager(Context context) {
		this.mContext = context;
	}

	/**
	 * The context from the first call is kept for the life of the process, and later arguments are
	 * ignored.
	 */
	public static synchronized PluginPackageManager getmInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PluginPackageManager(context);
		}
		return mInstance;
	}

	public boolean isUpdatable() {
		return mUpdatable;
	}

	private void setUpdatable(boolean updatable) {
		this.mUpdatable = updatable;
	}

	public String getGuideVersion() {
		return mGuideVersion;
	}

	public void getHomeModules(IModuleStateListener listener) {
		
		// Runs when the countdown goes below zero, and delivers whatever getHomeData stored, which
		// is null if the template request failed.
		mPkgCountObserver = new Observer() {
			
			@Override
			public void update(Observable observable, Object data) {
				if (mPluginNeedUpdate) {
					UmengUtils.reportUmengEvent(mContext, "PLUGIN_UPDATE");
				}
				if (mModuleListener != null) {
					mModuleListener.deliverResponse(mCategoryModel);
				}
			}
		};
		
		this.mModuleListener = listener;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.module.android.list");
		
		GewaraJSONRequest<ModuleData> request = new GewaraJSONRequest<ModuleData>(
				ModuleData.class, params, new Response.Listener<ModuleData>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(ModuleData data) {

						// An empty module list is handled like a failed response, so the caller
						// receives null.
						if (data != null && data.success()) {
							if (data.size() > 0) {
								
								//每个插件各计一次，首页数据再计一次，计数小于0时全部完成
								mPluginPkgCount = new PluginPkgCount(data.size());
								// Example: with 3 modules the count starts at 3. Three plugin
								// countdowns bring it to 0 and the home data countdown brings it
								// to -1, which triggers the observer, in whatever order they
								// finish.
								mPluginPkgCount.addObserver(mPkgCountObserver);
								
								for (ModuleItem item : data.data) {
									loadPluginFile(item);
								}

								// Requested only after every plugin load has started. Local
								// installs count down synchronously inside loadPluginFile, before
								// this request is sent.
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

	private void loadPluginFile(final ModuleItem item) {
		try {
			// The package name's dots become underscores, so package a.b.c and file x.apk give
			// a_b_c_x.apk. copyPluginFromAssets uses the same naming, so a copied file is found
			// here on the next start.
			String filename = mContext.getPackageName().replace(".", "_") + "_" + item.getFileName();

			Utils.Log(TAG, "load plugin..." + filename);

			if (GUIDE_CODE.equalsIgnoreCase(item.modelCode)) {
				// Records the guide module's version for getGuideVersion.
				mGuideVersion = item.version;
			}
			File pluginFile = BasicNetwork.newPluginFile(filename);
			if (pluginFile.exists()) {
				Utils.sysout("-----check file..." + item.getFileName());
				boolean isPatternMatch = FileMD5Verify.md5sum(pluginFile,
						item.md5);
				// A file on disk is reused only when its MD5 matches; otherwise it is deleted and
				// fetched again.
				if (isPatternMatch) {
					Utils.sysout("-----verify..." + filename);
					//从本地安装
					installPlugins(item, pluginFile.getPath());
					// Only this branch counts down here. The asset copy and the download paths
					// count down inside their own methods.
					mPluginPkgCount.countDown();
				} else {
					pluginFile.delete();
					Utils.sysout("-----delete and start to download..." + filename);
					downloadPlugin(item);
				}
			} else {
				//先从assets里copy进去，如果失败则下载
				boolean isSuccess = copyPluginFromAssets(item);
				if (!isSuccess) {
					Utils.Log(TAG, "load plugin..." + filename + "___from network");
					downloadPlugin(item);
				} else {
					Utils.sysout("-----copy from assets success..." + filename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in this method is reported to the module listener as a permission
			// error.
			if (mModuleListener != null) {
				mModuleListener.deliverNoAccessPermissionError();
			}
		}
	}

	/**
	 * 从assets里copy插件压缩包
	 */
	private boolean copyPluginFromAssets(ModuleItem item) {
		// Returns true only after the file is written, installed and counted down. Any exception
		// returns false, so the caller falls back to downloading.
		boolean isSuccess = false;
		InputStream inputStream = null;
		FileOutputStream fos = null;

		try {
			String filename = mContext.getPackageName().replace(".", "_") + "_" + item.getFileName();
			inputStream = mContext.getAssets().open(item.getFileName());
			if (inputStream != null) {
				File outputFile = BasicNetwork.newPluginFile(filename);
				fos = new FileOutputStream(outputFile);
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, byteCount);
				}

				//安装程序
				inputStream.close();
				// Closed before installing so the loader reads a complete file; the finally block
				// closes again to cover the failure paths.
				fos.close();
				installPlugins(item, outputFile.getPath());

				mPluginPkgCount.countDown();
				isSuccess = true;
				Utils.Log(TAG, "load plugin..." + filename + "_from assets success");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	private void downloadPlugin(final ModuleItem item) {
		mPluginNeedUpdate = true;
		PluginPkgLoader.getInstance(mContext).startPluginLoader(item.download,
				item.getFileName(), new Response.Listener<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(String filePath) {
						//下载完后再进行md5检验
						boolean isSuccess = FileMD5Verify.md5sum(filePath, item.md5);
						if (isSuccess) {
							installPlugins(item, filePath);
						}

						setUpdatable(true);
						mPluginPkgCount.countDown();
						Utils.Log(TAG, "plugin.." + item.packagename + " download success at:" + filePath + ", verify " + (isSuccess ? "success" : "fail"));
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mModuleListener != null) {
							try {
								// On a failed download, probes the cache directory and reports a
								// permission error only if that probe throws. The countdown
								// happens either way.
								BasicNetwork.getCacheDir("/qianzu/temp");
							} catch (Exception e) {
								e.printStackTrace();
								mModuleListener.deliverNoAccessPermissionError();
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
	 * Fetches through the same loader as downloadPlugin and checks the MD5, but does not install
	 * anything or touch the countdown.
	 */
	private void downloadFixPatches(final ModuleItem item) {
		PluginPkgLoader.getInstance(mContext).startPluginLoader(item.download,
				item.getFileName(), new Response.Listener<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(String data) {
						boolean isSuccess = FileMD5Verify.md5sum(data, item.md5);
						if (isSuccess) {
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, new Response.ProgressListener() {

					@Override
					public void onProgress(float progress) {

					}
				});
	}
	
	/**
	 * Synchronized so that creating the map and each put happen under the manager's lock,
	 * whichever load path calls in.
	 */
	private synchronized void installPlugins(ModuleItem item, String filePath) {
		Utils.sysout("install......." + item.modelCode);
		DLPluginPackage dlpp = DLPluginManager.getInstance(mContext).loadApk(
				filePath);
		if (mModulePkgMaps == null) {
			mModulePkgMaps = new HashMap<String, DLPluginPackage>();
		}
		mModulePkgMaps.put(item.modelCode, dlpp);
	}

	public boolean hasModule(String modeCode) {
		if (mModulePkgMaps != null && mModulePkgMaps.containsKey(modeCode)) {
			return true;
		} else {
			return false;
		}
	}

	public DLPluginPackage getModule(String modeCode) {
		return (mModulePkgMaps != null ? mModulePkgMaps.get(modeCode) : null);
	}

	public void getHomeData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("templateCode", TEMPLATE_INDEX);

		getData(params, new IModuleStateListener() {
			
			@Override
			public void deliverResponse(HomeCategoryModel category) {
				mCategoryModel = category;
				// Counts down even when the category is null, because the error path delivers null
				// too, so a failed template request still lets the home flow finish.
				mPluginPkgCount.countDown();
			}
			
			@Override
			public void deliverNoAccessPermissionError() {
				
			}
		});
	}

	/**
	 * Caller entries are merged after the method key, so a caller-supplied method value overrides
	 * it. A null listener is allowed, and errors are delivered as null.
	 */
	public void getData(HashMap<String, String> params,
			final IModuleStateListener listener) {
		HashMap<String, String> baseParams = new HashMap<String, String>();
		baseParams.put("method", "com.dravidor.app.template.data");
		if (params != null) {
			baseParams.putAll(params);
		}
		GewaraJSONRequest<HomeCategoryModel> request = new GewaraJSONRequest<HomeCategoryModel>(
				HomeCategoryModel.class, baseParams,
				new Response.Listener<HomeCategoryModel>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(HomeCategoryModel data) {
						if (listener != null) {
							listener.deliverResponse(data);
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
	 * 实例化外部插件的视图
	 * @param context 宿主
	 * @param modeCode module code，用于查找宿主加载的插件包
	 * @param widgetOrItem 插件里的类名
	 * @param widget 为widget子类而非item
	 */
	public DLLayout inflatePluginLayout(Context context, String modeCode, String widgetOrItem, boolean widget) {
		DLLayout layout = null;
		try {
			// A blank code or class name returns null, and an unknown code passes a null package
			// to the loader. Exceptions are printed and yield null.
			if (StringUtils.isBlank(modeCode) || StringUtils.isBlank(widgetOrItem)) {
				return null;
			}

			DLPluginPackage dlpp = getModule(modeCode);
			DLClassInflate plugin = DynamicLoaderHelper.loadTargetClass(context, dlpp, widgetOrItem);

			if (plugin != null) {
				// The widget flag selects the widget class instead of the list item class.
				layout = DynamicLoaderHelper.loadTargetLayout(context, dlpp,
						widget ? plugin.getWidgetClass() : plugin.getListItemClass());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}
	
	/**
	 * 实例化外部插件的视图
	 * @param context 宿主
	 * @param dlpp 外部插件包
	 * @param widgetOrItem 插件里的类名
	 * @param widget 为widget子类而非item
	 */
	public DLLayout inflatePluginLayout(Context context, DLPluginPackage dlpp, String widgetOrItem, boolean widget) {
		DLLayout layout = null;
		try {
			DLClassInflate plugin = DynamicLoaderHelper.loadTargetClass(context, dlpp, widgetOrItem);

			if (plugin != null) {
				layout = DynamicLoaderHelper.loadTargetLayout(context, dlpp,
						widget ? plugin.getWidgetClass() : plugin.getListItemClass());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layout;
	}

	public void getSplashScreen(final Context context,
			final ISplashListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.app.screen.loading");
		GewaraJSONRequest<ThemeModel> request = new GewaraJSONRequest<ThemeModel>(
				ThemeModel.class, params, new Response.Listener<ThemeModel>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(ThemeModel model) {
						// Only successful responses are stored and delivered. Failures leave the
						// listener uncalled and keep the previous theme.
						if (model != null && model.success()) {
							mTheme = model;
							UserUtil.saveBasicShareDetails(context, model);
							if (listener != null) {
								listener.deliverResponse(model);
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
		return mTheme;
	}
	
	/**
	 * A counter of N needs N+1 calls to countDown before observers are told. Every further call,
	 * once below zero, notifies again.
	 */
	public class PluginPkgCount extends Observable {
		private int mPluginPkgCount = 0;
		
		public PluginPkgCount(int count) {
			this.mPluginPkgCount = count;
		}
		
		public void countDown() {
			mPluginPkgCount --;
			Utils.Log(TAG, mPluginPkgCount + "...left to be done");
			// Tests below zero rather than zero to leave room for the extra home data slot.
			if (mPluginPkgCount < 0) {
				setChanged();
				notifyObservers();
			}
		}
	}
}
