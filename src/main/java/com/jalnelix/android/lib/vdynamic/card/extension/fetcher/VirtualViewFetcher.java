/*
 * Serves VirtualView card templates: it sets up a VafContext with custom view builders, loads
 * compiled template binaries into its ViewManager, and answers lookups by frontType. The stored
 * config is a JSON object keyed by frontType as a string, and each entry maps to a CardInfo whose
 * url names a cached ".out" file. A cached file counts as valid only if it exists, is non-empty
 * and passes the MD5 check; otherwise downloadRes fetches it, loads it and registers its
 * frontType. init must run first, because every other method uses the viewManager and vafContext
 * it creates. resMap is written on an io thread by the config listener and read by download
 * callbacks.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.fetcher;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.framework.ViewManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;
import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.card.IDynamicTemplateFetcher;
import com.jalnelix.android.lib.vdynamic.card.MD5Util;
import com.jalnelix.android.lib.vdynamic.card.VDynamicUTEventId;
import com.jalnelix.android.lib.vdynamic.card.extension.customview.TotalContainer;
import com.jalnelix.android.lib.vdynamic.card.extension.customview.VDPriorityLayout;
import com.jalnelix.android.lib.vdynamic.card.extension.customview.WDNativeText;
import com.jalnelix.android.lib.vdynamic.card.extension.customview.WDNumberText;
import com.jalnelix.android.lib.vdynamic.card.extension.customview.WDPriceText;
import com.jalnelix.android.lib.vdynamic.card.extension.img.WDVVNativeImage;
import com.jalnelix.android.lib.vdynamic.card.model.CardInfo;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicSPLoader;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.util.DynamicAssetUtils;
import com.jalnelix.android.lib.vdynamic.util.DynamicCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VirtualViewFetcher implements IDynamicTemplateFetcher {

	private ViewManager viewManager;
	private VafContext vafContext;
	// 动态配置文件
	private Map<String, JSONObject> resMap;

	@Override
	public void init() {
		// The context is built on the application object, so it is not tied to any Activity's
		// lifecycle.
		vafContext = new VafContext(Globals.getApplication());
		viewManager = vafContext.getViewManager();
		viewManager.init(Globals.getApplication());
		if (viewManager != null && viewManager.getViewFactory() != null) {
			//自定义组件
			viewManager.getViewFactory().overrideBuilder(9, new WDVVNativeImage.Builder());
			viewManager.getViewFactory().registerBuilder(1010, new TotalContainer.Builder());
			viewManager.getViewFactory().registerBuilder(1019, new WDNativeText.Builder());
			viewManager.getViewFactory().registerBuilder(1011, new WDPriceText.Builder());
			viewManager.getViewFactory().registerBuilder(1012, new WDNumberText.Builder());
			viewManager.getViewFactory().registerBuilder(1018, new VDPriorityLayout.Builder());
		}
		// 预先load一次
		VExecutorManager.INSTANCE.io().submit(new Runnable() {
			@Override public void run() {
				prepareVVContainer();
			}
		});
		// 监听动态配置变化，若有变化则检查并下载动态
		DynamicConfigManager.INSTANCE
				.addDynamicConfigListener(DynamicType.VirtualView.getKey(), new DynamicConfigManager.DynamicConfigListener() {
					@Override public void onDynamicConfigFetch(String dynamicName, String content) {
						// The name is checked again even though the listener was registered under
						// the same key, so only VirtualView content reaches the download check.
						if (DynamicType.VirtualView.getKey().equals(dynamicName) ) {
							checkDownloadIfNeeded(content);
						}
					}
				});
	}

	@Override public String getDynamicType() {
		return DynamicType.VirtualView.getKey();
	}

	/**
	 * Returns a CardInfo immediately and reports to the monitor on every outcome; filePath is the
	 * absolute cache path on a valid hit, or the marker "fromAssets" when the file is missing but
	 * the type already yields a container.
	 */
	@Override public CardInfo getDataSync(int frontType) {
		// 1. 首先判断sp配置文件缓存能不能读取成功
		String config = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.VirtualView.getKey(), "");
		CardInfo cardInfo = null;
		if (!TextUtils.isEmpty(config)) {
			// Lookup uses the string form of frontType, so frontType 3 matches the key "3".
			Map<String, JSONObject> cardConfigMap = JSONObject.parseObject(config, HashMap.class);
			// 2. 若配置缓存读取成功，再判断缓存文件是否存在以及是否可读取
			if (cardConfigMap != null) {
				// 3. 判断frontType是否存在
				if (cardConfigMap.containsKey(String.valueOf(frontType))) {
					JSONObject cardConfigJson = cardConfigMap.get(String.valueOf(frontType));
					if (cardConfigJson != null) {
						// The JSONObject is serialized and parsed again to bind it to CardInfo's
						// fields.
						cardInfo = JSON.parseObject(cardConfigJson.toJSONString(), CardInfo.class);
						// 4.如果frontType存在，再判断缓存文件是否存在且可读
						File cardFile = DynamicCacheUtils.getCardFile(cardInfo.url, ".out");
						if (cardFile.exists() && cardFile.length() > 0 && MD5Util.checkCardMd5(cardFile, cardInfo)) {
							Map<String, Object> args = new HashMap<>();
							args.put("arg1", frontType);
							args.put("url", cardInfo.url);
							DynamicCardManager.INSTANCE.getDynamicMonitor()
									.uploadMonitor(VDynamicUTEventId.DYNAMIC_RES_CACHE_HIT, args);
							cardInfo.filePath = cardFile.getAbsolutePath();
							return cardInfo;
						} else {
							//异步下载
							downloadRes(cardInfo, null);
							// A non-null container means a template for this type is already
							// loaded, for example from assets, so the card can render without the
							// cached file.
							View containerView = getVVContainer(cardInfo.type);
							if (containerView != null) {
								Map<String, Object> args = new HashMap<>();
								args.put("arg1", frontType);
								args.put("url", cardInfo.url);
								DynamicCardManager.INSTANCE.getDynamicMonitor()
										.uploadMonitor(VDynamicUTEventId.DYNAMIC_RES_CACHE_HIT, args);
								cardInfo.filePath = "fromAssets";
								return cardInfo;
							} else {
								// Without a return here, control falls through to the "other
								// error" report below, so this case sends two error events and
								// returns null.
								Map<String, Object> args = new HashMap<>();
								args.put("arg1", frontType);
								args.put("arg2", "0");
								args.put("reason", "resource fetch failed");
								DynamicCardManager.INSTANCE.getDynamicMonitor()
										.uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
							}
						}
					} else {
						Map<String, Object> args = new HashMap<>();
						args.put("arg1", frontType);
						args.put("arg2", "0");
						args.put("reason", "invalid frontType");
						args.put("config", JSON.toJSONString(cardConfigMap));
						DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
					}
				}
			}
			// Also reached when the key is missing or its entry is null, which adds this event
			// after any more specific one.
			Map<String, Object> args = new HashMap<>();
			args.put("arg1", frontType);
			args.put("arg2", "0");
			args.put("reason", "other error");
			DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
			return null;
		} else {
			// 5.config为空，找在assets下找
			cardInfo = DynamicAssetUtils.findCardInAsset(frontType, DynamicType.VirtualView.getKey());
			if (cardInfo == null) {
				Map<String, Object> args = new HashMap<>();
				args.put("arg1", frontType);
				args.put("arg2", "0");
				args.put("reason", "no config no assets");
				DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
			}
		}
		return cardInfo;
	}

	/**
	 * Asynchronous counterpart of getDataSync; the listener gets the file path and card type, or
	 * two nulls. A cache miss is delivered later by downloadRes.
	 */
	@Override public void getData(int frontType, DynamicCardManager.GetHomeDynamicDataListener listener) {
		// 1. 首先判断sp配置文件缓存能不能读取成功
		String config = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.VirtualView.getKey(), "");
		CardInfo cardInfo = null;
		if (!TextUtils.isEmpty(config)) {
			Map<String, JSONObject> cardConfigMap = JSONObject.parseObject(config, HashMap.class);
			// 2. 若配置缓存读取成功，再判断缓存文件是否存在以及是否可读取
			if (cardConfigMap != null && cardConfigMap.containsKey(String.valueOf(frontType))) {
				JSONObject cardConfigJson = cardConfigMap.get(String.valueOf(frontType));
				if (cardConfigJson != null) {
					cardInfo = JSON.parseObject(cardConfigJson.toJSONString(), CardInfo.class);
					// 3. 判断缓存文件是否存在
					File cardFile = DynamicCacheUtils.getCardFile(cardInfo.url, ".out");
					// When listener is null a valid hit does nothing, not even the cache-hit
					// report.
					if (cardFile.exists() && cardFile.length() > 0 && MD5Util.checkCardMd5(cardFile, cardInfo)) {
						if (listener != null) {
							Map<String, Object> args = new HashMap<>();
							args.put("arg1", frontType);
							args.put("url", cardInfo.url);
							DynamicCardManager.INSTANCE.getDynamicMonitor()
									.uploadMonitor(VDynamicUTEventId.DYNAMIC_RES_CACHE_HIT, args);
							listener.onGetData(cardFile.getAbsolutePath(), cardInfo.type);
						}
					} else {
						// 埋点
						Map<String, Object> args = new HashMap<>();
						args.put("arg1", frontType);
						args.put("arg2", "0");
						args.put("reason", "resource fetch failed");
						args.put("frontType", String.valueOf(frontType));
						DynamicCardManager.INSTANCE.getDynamicMonitor()
								.uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
						// The error is reported before the download starts, so a download that
						// later succeeds still leaves this event recorded.
						downloadRes(cardInfo, listener);
					}
				} else if (listener != null) {
					listener.onGetData(null, null);
				}
			} else {
				// 配置中不存在该frontType
				if (listener != null) {
					// 埋点
					Map<String, Object> args = new HashMap<>();
					args.put("arg1", frontType);
					args.put("arg2", "0");
					args.put("reason", "no key");
					if (cardConfigMap != null) {
						args.put("json", JSON.toJSONString(cardConfigMap));
					}
					args.put("frontType", String.valueOf(frontType));
					DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
					listener.onGetData(null, null);
				}
			}
		} else {
			// The listener receives nulls before the event is reported, which is the reverse of
			// the order in the other branches.
			if (listener != null) {
				listener.onGetData(null, null);
				// 埋点
				Map<String, Object> args = new HashMap<>();
				args.put("arg1", frontType);
				args.put("arg2", "0");
				args.put("reason", "no sp cache");
				DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.RENDER_CARD_ERROR, args);
			}
		}
	}

	/**
	 * Loads a compiled template file into the ViewManager on the calling thread; an empty path or
	 * a file that does not exist is ignored silently.
	 */
	@Override public void appendBuffer(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			viewManager.loadBinFileSync(file.getAbsolutePath());
		}
	}

	@Override public void appendBuffer(Object buffer) {
		// Anything other than a byte array, including null, is ignored.
		if (buffer != null && buffer instanceof byte[]) {
			viewManager.loadBinBufferSync((byte[])buffer);
		}
	}

	public VafContext getVafContext() {
		return vafContext;
	}

	/**
	 * Any exception from the container service is printed and swallowed, so callers see only null.
	 */
	public View getVVContainer(String type) {
		View view = null;
		try {
			view = vafContext.getContainerService().getContainer(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Runs on the io thread from init; valid cached files are loaded at once, and every other
	 * entry starts a background download that loads the file when it succeeds.
	 */
	@SuppressWarnings("unchecked") private void prepareVVContainer() {
		// 1. 首先判断sp配置文件缓存能不能读取成功
		String config = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.VirtualView.getKey(), "");
		if (!TextUtils.isEmpty(config)) {
			Map<String, JSONObject> cardConfigMap = JSONObject.parseObject(config, HashMap.class);
			// 2. 若配置缓存读取成功，遍历所有动态文件进行load
			if (cardConfigMap != null) {
				for (JSONObject jsonObject : cardConfigMap.values()) {
					if (jsonObject != null) {
						CardInfo cardInfo = JSON.parseObject(jsonObject.toJSONString(), CardInfo.class);
						File file = DynamicCacheUtils.getCardFile(cardInfo.url, ".out");
						if (file.exists() && file.length() > 0 && MD5Util.checkCardMd5(file, cardInfo)) {
							appendBuffer(file.getAbsolutePath());
						} else {
							// 重新下载
							downloadRes(cardInfo, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Empty content returns early; otherwise parsing and checks move to the io executor, because
	 * the listener's calling thread is not known.
	 */
	private void checkDownloadIfNeeded(final String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		VExecutorManager.INSTANCE.io().submit(new Runnable() {
			@SuppressWarnings("unchecked") @Override public void run() {
				try {
					Map<String, JSONObject> cardConfigMap = JSON.parseObject(content, Map.class);
					// resMap is replaced before any download starts, so getFrontTypeByUrl resolves
					// urls against the newest config.
					resMap = cardConfigMap;
					if (cardConfigMap != null) {
						for (String key : cardConfigMap.keySet()) {
							CardInfo cardInfo = JSON.parseObject(cardConfigMap.get(key).toJSONString(), CardInfo.class);
							File file = DynamicCacheUtils.getCardFile(cardInfo.url, ".out");
							// Only entries whose file is missing, empty or fails the MD5 check are
							// downloaded; valid files are left as they are.
							if (!file.exists() || file.length() == 0 || !MD5Util.checkCardMd5(file, cardInfo)) {
								downloadRes(cardInfo, null);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Map<String, Object> args = new HashMap<>();
					args.put("reason", e.getMessage());
					DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.DOWNLOAD_RES_ERROR, args);
				}
			}
		});
	}

	/**
	 * The target path comes from the url and ".out", the same file that getDataSync, getData and
	 * prepareVVContainer check, so a successful download turns later lookups into cache hits.
	 */
	@Override
	public void downloadRes(final CardInfo cardInfo, final DynamicCardManager.GetHomeDynamicDataListener listener) {
		final File file = DynamicCacheUtils.getCardFile(cardInfo.url, ".out");
		WDDownload.getInstance().singleDownloadAsync(cardInfo.url, file, new WDSingleDownloadCallback() {
			@Override public void onSuccess(File file, long timeCost) {
				// The file is checked again after download because a transfer can finish and still
				// produce content that fails the MD5 check.
				boolean verified = file.exists() && file.length() > 0 && MD5Util.checkCardMd5(file, cardInfo);
				if (verified) {
					// 加载下载完成的文件
					appendBuffer(file.getAbsolutePath());
				}
				try {
					// Registration happens even when verification fails, and with -1 when no
					// config entry has this url; any exception is printed and ignored so the
					// listener is still called.
					DynamicCardManager.INSTANCE.getFrontTypeFetcher().registerDynamicFrontType(getFrontTypeByUrl(cardInfo.url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					if (verified) {
						listener.onGetData(file.getAbsolutePath(), cardInfo.type);
					} else {
						listener.onGetData(null, null);
					}
				}
			}

			// Failure is reported with the card's frontType and url, and a waiting listener gets
			// two nulls so it is not left without an answer.
			@Override public void onFail(Throwable code) {
				Map<String, Object> args = new HashMap<>();
				args.put("arg1", cardInfo.frontType);
				args.put("url", cardInfo.url);
				args.put("reason", code.getMessage());
				DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.DOWNLOAD_RES_ERROR, args);
				if (listener != null) {
					listener.onGetData(null, null);
				}
			}

			// Progress is ignored; callers learn only of the final success or failure.
			@Override public void onDownloadProgress(long downloadBytes, long totalBytes, float downloadSpeed, long speedUpdateTriggerTime) {

			}
		});
	}

	/**
	 * Returns the key of the first entry whose url matches. When resMap is null the stored config
	 * is searched instead. It returns -1 when no config is available, when nothing matches, or
	 * when the key is not an integer.
	 */
	@SuppressWarnings("unchecked") private Integer getFrontTypeByUrl(String url) {
		try {
			// The field is read once into a local so that a replacement from checkDownloadIfNeeded
			// cannot swap the map during the loop.
			Map<String, JSONObject> map = resMap;
			if (map == null) {
				String config = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.VirtualView.getKey(), "");
				if (!TextUtils.isEmpty(config)) {
					// This parse happens on each call while resMap is still null, that is, before
					// any config has arrived through the listener.
					map = JSONObject.parseObject(config, HashMap.class);
				}
			}
			if (map != null) {
				for (String key : map.keySet()) {
					JSONObject jsonObject = map.get(key);
					if (jsonObject != null) {
						if (url.equals(jsonObject.getString("url"))) {
							return Integer.valueOf(key);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
}
