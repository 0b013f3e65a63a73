/*
 * Keeps one shared registry that maps message types (a media type plus a show type) and contact
 * types to the classes that build their content, item view proxies and event handlers, and creates
 * instances of those classes by reflection. Registrations come from annotated int fields on config
 * objects. The base and common configs are parsed when the singleton is built, and registerConfig
 * parses a client config afterwards, so its entries replace earlier ones with the same key.
 * registerConfig then rebuilds the show-type key table and the view type tables that the getters
 * rely on. Message lookups fall back from the exact pair to (mediaType, 0) and then to a fixed
 * default class, and contact lookups go straight to a default, so these getters do not return
 * null.
 */
package com.fenvolin.lib.im.extension;

import android.text.TextUtils;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.base.BaseConfig;
import com.fenvolin.lib.im.extension.base.DefaultMsgEvent;
import com.fenvolin.lib.im.extension.base.MsgItemSystemTipViewProxy;
import com.fenvolin.lib.im.extension.base.SystemTipMsgContent;
import com.fenvolin.lib.im.extension.base.TextMsgContent;
import com.fenvolin.lib.im.extension.base.TextMsgItemViewProxy;
import com.fenvolin.lib.im.extension.base.UnSupportMsgContent;
import com.fenvolin.lib.im.extension.common.CommonConfig;
import com.fenvolin.lib.im.extension.common.CommonContactItemViewProxy;
import com.fenvolin.lib.im.extension.common.CommonDefaultReport;
import com.fenvolin.lib.im.extension.common.UnsupportContactItemViewProxy;
import com.fenvolin.lib.im.image.BaseImageLoader;
import com.fenvolin.lib.im.ui.MessageAdapter;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ExtensionConfigManager {

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * entry point, so every caller shares the same maps.
	 */
	private static ExtensionConfigManager mIMConfigManager = new ExtensionConfigManager();

	/**
	 * Content, show and event maps share their keys, because parseConfig registers an entry in all
	 * three for each annotated field.
	 */
	private Map<MessageType, Class> mMessageContentMap = new ConcurrentHashMap<MessageType, Class>();
	private Map<MessageType, Class> mMessageShowMap = new ConcurrentHashMap<MessageType, Class>();
	private Map<MessageType, Class> mMessageEventMap = new ConcurrentHashMap<MessageType, Class>();
	/**
	 * Maps a key from getItemViewTypeKey to a small sequential view type number returned by
	 * getMsgItemViewType; key 0 is reserved for system tips.
	 */
	private Map<Integer, Integer> mMsgItemViewTypeMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Contact type to item view proxy class; there is no show type here, so lookups match the type
	 * exactly.
	 */
	private Map<Integer, Class> mContactShowMap = new ConcurrentHashMap<Integer, Class>();
	/**
	 * Contact types whose ContactHandle set isHide, kept free of duplicates; a later config can
	 * take a type out by declaring it without isHide.
	 */
	private List<Integer> mHideContactTypeList = new ArrayList<Integer>();
	private Map<Integer, Integer> mContactItemViewTypeMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Next view type number to hand out; each counter is reset to 0 only when its map is rebuilt.
	 */
	private AtomicInteger mMsgAtomicInteger = new AtomicInteger(0);
	private AtomicInteger mContactAtomicInteger = new AtomicInteger(0);

	/**
	 * Client config from the latest registerConfig call; null until then, which getImagerLoader
	 * and getLocalSupportBulkItem check for.
	 */
	private AbsExtensionConfig extensionConfig;
	private BaseConfig baseConfig;
	private CommonConfig commonConfig;
	/**
	 * Media type to the name of the contentParams entry that holds the show type, read by the
	 * five-argument getMsgContent.
	 */
	private Map<Integer, String> mShowTypeKeyMap = new ConcurrentHashMap<Integer, String>();

	public static ExtensionConfigManager getInstance(){
		return mIMConfigManager;
	}
	
	/**
	 * Base is parsed before common, so a type both declare ends up with the common config's
	 * classes.
	 */
	private ExtensionConfigManager(){
		baseConfig = new BaseConfig();
		commonConfig = new CommonConfig();
		baseInit();
	}

	/**
	 * Both parses share one try, so an exception while parsing the base config skips the common
	 * config too; the error is only logged.
	 */
	private synchronized void baseInit(){
		try {
			parseConfig(baseConfig);
			parseConfig(commonConfig);
		} catch (Throwable e) {
			ImLog.warn("parse extension config error:" , e);
		}
	}
	
	/**
	 * A null config is ignored and keeps the previous registration. A failed parse is only logged,
	 * and the tables below are still rebuilt from whatever was registered before the failure.
	 */
	public synchronized void registerConfig(AbsExtensionConfig config) {
		if(config == null){
			return;
		}
		this.extensionConfig = config;
		try {
			parseConfig(config);
		} catch (Throwable e) {
			ImLog.warn("register extension config error:" , e);
		}
		// These steps must follow parsing because they read the maps parseConfig filled;
		// initMsgShowTypeKeyMap also reads extensionConfig, which is non-null here.
		initMsgShowTypeKeyMap();
		initMsgItemViewTypeMap();
		initContactItemViewTypeMap();
	}
	
	/**
	 * Scans only fields declared on the config's own class, not inherited ones, and reads each
	 * annotated field's int value as the show type or contact type. getInt throws if the field is
	 * not an accessible int, and that ends the loop with the earlier fields already registered.
	 */
	public synchronized void parseConfig(AbsExtensionConfig config) throws Throwable {
		
		if(config == null){
			return;
		}

		Field[] fields = config.getClass().getDeclaredFields();
		int mediaType = 0;
		int showType = 0;
		MessageHandle mh;
		ContactHandle ch;
		boolean hide;
		int contactType;
		if(fields == null || fields.length == 0){
			return;
		}
		for(Field f:fields){
			if(f == null){
				continue;
			}
			if(f.isAnnotationPresent(MessageHandle.class)){
				mh = f.getAnnotation(MessageHandle.class);
				if(mh == null){
					continue;
				}
				mediaType = mh.mediaType();
				// A media type of 0 makes the annotation unusable, so the field is skipped.
				if(mediaType == 0){
					continue;
				}
				// Example: a field holding 2 annotated with mediaType 5 registers MessageType(5,
				// 2); a field holding 0 registers the (5, 0) entry that lookups fall back to.
				showType = f.getInt(config);
				//not need handle show type ,but register a temp key to handle message
				MessageType mt = new MessageType(mediaType, showType);
				// A class that does not extend the expected abstract type is replaced by the
				// default text content, text view proxy or default event class, so each pair gets
				// an entry in all three maps.
				if(AbsMsgContent.class.isAssignableFrom(mh.content())){
					registerMessage(mMessageContentMap, mt, mh.content());	
				}else{
					registerMessage(mMessageContentMap, mt, getDefaultContent());
				}
				if(AbsMsgItemViewProxy.class.isAssignableFrom(mh.show())){
					registerMessage(mMessageShowMap, mt, mh.show());	
				}else{
					registerMessage(mMessageShowMap, mt, getDefaultShow());
				}
				if(AbsMsgEvent.class.isAssignableFrom(mh.event())){
					registerMessage(mMessageEventMap, mt, mh.event());	
				}else{
					registerMessage(mMessageEventMap, mt, getDefaultEvent());
				}
			}
			if(f.isAnnotationPresent(ContactHandle.class)){
				ch = f.getAnnotation(ContactHandle.class);
				if(ch == null){
					continue;
				}
				contactType = f.getInt(config);
				hide = ch.isHide();
				// The last parsed config that mentions a contact type decides whether it is in the
				// hide list.
				if(hide){
					if(!mHideContactTypeList.contains(contactType)){
						mHideContactTypeList.add(contactType);
					}
				}else{
					if(mHideContactTypeList.contains(contactType)){
						mHideContactTypeList.remove(Integer.valueOf(contactType));
					}
				}	
				if(AbsContactItemViewProxy.class.isAssignableFrom(ch.show())){
					registerContact(mContactShowMap, contactType, ch.show());	
				}else{
					registerContact(mContactShowMap, contactType, CommonContactItemViewProxy.class);
				}
			}
		}
		return;
	}
	
	/**
	 * Replaces any existing entry: after the remove, the recursive call finds the key absent and
	 * stores the new class, so the last registration wins.
	 */
	private synchronized void registerMessage(
			Map<MessageType, Class> map, MessageType key,
			Class classRegisterd) {
		
		if(map == null || classRegisterd == null){
			ImLog.warn("map or class is null when registerMessage");
			return;
		}
		if(map.containsKey(key)){
			ImLog.warn("type :" + key + " message has been registed,remove it and add new");
			map.remove(key);
			registerMessage(map, key, classRegisterd);
		}else{
			map.put(key, classRegisterd);
			ImLog.info("register message success " + key + " handle class " + classRegisterd.getName());
		}
	}
	
	private synchronized void registerContact(
			Map<Integer, Class> map, int key,
			Class classRegisterd) {
		
		if(map == null || classRegisterd == null){
			ImLog.warn("map or class is null when registerContact");
			return;
		}
		if(map.containsKey(key)){
			ImLog.warn("type :" + key + " contact has been registed,remove it and add new");
			map.remove(key);
			registerContact(map, key, classRegisterd);
		}else{
			map.put(key, classRegisterd);
			ImLog.info("register contact success " + key + " handle class " + classRegisterd.getName());
		}
	}			

	private Class getDefaultContent() {
		return TextMsgContent.class;
	}

	private Class getDefaultShow() {
		return TextMsgItemViewProxy.class;
	}
	private Class getDefaultEvent() {
		return DefaultMsgEvent.class;
	}
	
	/**
	 * msgType 3 always yields a system tip. Otherwise the show type comes from contentParams under
	 * the key registered for this media type, or defaults to the media type itself.
	 */
	public AbsMsgContent getMsgContent(int msgType, int mediaType, String data, Map<String, Object> contentParams, Map<String, Object> otherParams){

		if(msgType == 3){
			return new SystemTipMsgContent(data, contentParams, otherParams);
		}
		
		int showType;
		if(mShowTypeKeyMap.containsKey(mediaType)){
			String showKey = mShowTypeKeyMap.get(mediaType);
			if(contentParams != null && contentParams.containsKey(showKey) && contentParams.get(showKey) != null){
				// Example: mediaType 5 with key "sub" and contentParams {"sub": "2"} gives
				// showType 2, looked up as (5, 2) then (5, 0). A non-integer value makes parseInt
				// throw out of this method, since this runs before the try.
				showType = Integer.parseInt("" + contentParams.get(showKey));
			}else{
				showType = mediaType;
			}
		}else{
			showType = mediaType;
		}
		
		AbsMsgContent msg = null;
		Class classRegisterd = null;
		MessageType mt = new MessageType(mediaType, showType);
		try {
			if(mMessageContentMap.containsKey(mt)){
				classRegisterd = mMessageContentMap.get(mt);
			}else{
				classRegisterd = mMessageContentMap.get(new MessageType(mediaType, 0));
			}
			if(classRegisterd != null){
				// The constructor is chosen by which arguments are present, so a registered class
				// needs the matching public constructor; a missing one is caught below. If
				// contentParams is null but otherParams is not, the three-argument constructor
				// gets a null map.
				if(TextUtils.isEmpty(data) && contentParams == null && otherParams == null){
					msg = (AbsMsgContent) classRegisterd.getConstructor().newInstance();
				}else if(contentParams == null && otherParams == null){
					msg = (AbsMsgContent) classRegisterd.getConstructor(String.class).newInstance(data);
				}else if(otherParams == null){
					msg = (AbsMsgContent) classRegisterd.getConstructor(String.class, Map.class).newInstance(data, contentParams);
				}else{
					msg = (AbsMsgContent) classRegisterd.getConstructor(String.class, Map.class, Map.class).newInstance(data, contentParams, otherParams);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// A missing registration or any reflection failure ends in UnSupportMsgContent.
		if(msg == null){
			if(TextUtils.isEmpty(data)){
				msg = new UnSupportMsgContent(contentParams, otherParams);
			}else{
				msg = new UnSupportMsgContent(data, contentParams, otherParams);
			}
		}
		return msg;
	}

	/**
	 * Only the no-argument constructor is used here, and the fallback is TextMsgContent rather
	 * than the unsupported content.
	 */
	public AbsMsgContent getMsgContent(int mediaType, int showType) {
		
		AbsMsgContent msg = null;
		Class classRegisterd = null;
		MessageType mt = new MessageType(mediaType, showType);
		try {
			if(mMessageContentMap.containsKey(mt)){
				classRegisterd = mMessageContentMap.get(mt);
			}else{
				classRegisterd = mMessageContentMap.get(new MessageType(mediaType, 0));
			}
			if(classRegisterd != null){
				msg = (AbsMsgContent) classRegisterd.getConstructor().newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg == null ? new TextMsgContent() : msg;
	}

	/**
	 * A system tip needs both msgType 3 and SystemTipMsgContent content; anything else goes
	 * through the registry, whose show classes need a public constructor taking a MessageAdapter.
	 */
	public AbsMsgItemViewProxy getMsgShow(IMMessage msg, MessageAdapter adapter){
		
		int mMsgType = msg.mMsgType;
		int mediaType = msg.getMediaType();
		int type = msg.getShowType();
		
		AbsMsgItemViewProxy show = null;
		Class classRegisterd = null;
		MessageType mt = new MessageType(mediaType, type);
		if(mMsgType == 3 && msg.mMsgContent instanceof SystemTipMsgContent){
			show = new MsgItemSystemTipViewProxy(adapter);
		}else{
			try {
				if(mMessageShowMap.containsKey(mt)){
					classRegisterd = mMessageShowMap.get(mt);		
				}else{
					classRegisterd = mMessageShowMap.get(new MessageType(mediaType, 0));
				}
				if(classRegisterd != null){
					show = (AbsMsgItemViewProxy) classRegisterd.getConstructor(MessageAdapter.class).newInstance(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return show == null ? new TextMsgItemViewProxy(adapter) : show;
	}
	
	/**
	 * Only an exact contact type match is created, through its no-argument constructor; anything
	 * else gets UnsupportContactItemViewProxy.
	 */
	public AbsContactItemViewProxy getContactShow(int type){
		
		AbsContactItemViewProxy show = null;
		Class classRegisterd = null;
		try {
			//Contact is single,not need showtype.
			classRegisterd = mContactShowMap.containsKey(type) ? mContactShowMap.get(type) : null;			
			if(classRegisterd != null){
				show = (AbsContactItemViewProxy) classRegisterd.getConstructor().newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show == null ? new UnsupportContactItemViewProxy() : show;
	}
	
	public boolean supportContactType(int contactType){
		if(mContactShowMap == null || mContactShowMap.isEmpty()){
			return false;
		}
		return mContactShowMap.containsKey(contactType);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes also affect later parseConfig
	 * checks.
	 */
	public List<Integer> getHideContactTypeList() {
		return mHideContactTypeList;
	}
	
	public AbsMsgEvent getMsgEvent(int mediaType, int showType){
		
		AbsMsgEvent mme = null;
		Class classContainer = null;
		MessageType mt = new MessageType(mediaType, showType);
		try {
			if(mMessageEventMap.containsKey(mt)){
				classContainer = mMessageEventMap.get(mt);
			}else{
				classContainer = mMessageEventMap.get(new MessageType(mediaType, 0));
			}
			if(classContainer != null){
				mme = (AbsMsgEvent) classContainer.getConstructor().newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mme == null ? new DefaultMsgEvent() : mme;
	}

	/**
	 * Collects items from base, common and client configs in that order, keyed by mBulkType. A
	 * later item with the same type replaces the value, but the LinkedHashMap keeps the position
	 * where that type first appeared.
	 */
	public LinkedHashMap<Integer, IMBulkItem> getLocalSupportBulkItem(){
		LinkedHashMap<Integer, IMBulkItem> bulkItemMap = new LinkedHashMap<Integer, IMBulkItem>();
		List<IMBulkItem> commonList = baseConfig.getBulkItemList();
		List<IMBulkItem> extensionList = commonConfig.getBulkItemList();
		List<IMBulkItem> clientExtesionList = extensionConfig != null ? extensionConfig.getBulkItemList() : null;
		if(commonList != null && !commonList.isEmpty()){
			addInCache(commonList, bulkItemMap);
		}
		if(extensionList != null && !extensionList.isEmpty()){
			addInCache(extensionList, bulkItemMap);
		}
		if(clientExtesionList != null && !clientExtesionList.isEmpty()){
			addInCache(clientExtesionList, bulkItemMap);
		}
		return bulkItemMap;
	}
	
	private void addInCache(List<IMBulkItem> list, LinkedHashMap<Integer, IMBulkItem> bulkItemMap){
		for(IMBulkItem bi : list){
			bulkItemMap.put(bi.mBulkType, bi);
		}
	}
	
	/**
	 * Later configs override earlier ones per media type; the map is never cleared, so keys from
	 * an earlier registerConfig call remain unless overwritten.
	 */
	private void initMsgShowTypeKeyMap(){
		Map<Integer, String> showTypeMap = baseConfig.getMsgShowTypeKeyMap();
		Map<Integer, String> ccShowTypeMap = commonConfig.getMsgShowTypeKeyMap();
		Map<Integer, String> ceShowTypeMap = extensionConfig.getMsgShowTypeKeyMap();
		if(showTypeMap != null){
			mShowTypeKeyMap.putAll(showTypeMap);
		}
		if(ccShowTypeMap != null){
			mShowTypeKeyMap.putAll(ccShowTypeMap);
		}
		if(ceShowTypeMap != null){
			mShowTypeKeyMap.putAll(ceShowTypeMap);
		}
	}
	
	/**
	 * The system tip takes 0, then each show entry takes two consecutive numbers, received then
	 * sent; three show entries give seven view types, 0 to 6. Order follows ConcurrentHashMap
	 * iteration, not registration order.
	 */
	private void initMsgItemViewTypeMap(){
		if(!mMsgItemViewTypeMap.isEmpty()){
			mMsgItemViewTypeMap.clear();
			mMsgAtomicInteger.set(0);
		}
		//system tip
		mMsgItemViewTypeMap.put(0, mMsgAtomicInteger.getAndIncrement());
		Iterator<Entry<MessageType, Class>> iterator = mMessageShowMap.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<MessageType, Class> entry = iterator.next();
			MessageType mMessageType = entry.getKey();
			//receiver msg view type
			mMsgItemViewTypeMap.put(getItemViewTypeKey(mMessageType, true), mMsgAtomicInteger.getAndIncrement());
			//send msg view type
			mMsgItemViewTypeMap.put(getItemViewTypeKey(mMessageType, false), mMsgAtomicInteger.getAndIncrement());
		}
	}
	
	private void initContactItemViewTypeMap(){
		if(!mContactItemViewTypeMap.isEmpty()){
			mContactItemViewTypeMap.clear();
			mContactAtomicInteger.set(0);
		}
		Iterator<Entry<Integer, Class>> iterator = mContactShowMap.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<Integer, Class> entry = iterator.next();
			int type = entry.getKey();
			mContactItemViewTypeMap.put(type, mContactAtomicInteger.getAndIncrement());
		}	
	}
	
	/**
	 * With an empty table, for example before any registerConfig call, it reparses the base and
	 * common configs and builds the table before counting.
	 */
	public int getMsgViewTypeCount() {
		if(mMsgItemViewTypeMap == null){
			mMsgItemViewTypeMap = new ConcurrentHashMap<Integer, Integer>();
		}
		if(mMsgItemViewTypeMap.isEmpty()){
			baseInit();
			initMsgItemViewTypeMap();
		}
		return mMsgItemViewTypeMap.size();
	}
	
	public int getContactViewTypeCount(){
		return mContactItemViewTypeMap == null ? 0 : mContactItemViewTypeMap.size();
	}
	
	public int getMsgItemViewType(int msgType, int mediaType, int showType, boolean isLeft) {
		if(msgType == 3){
			return mMsgItemViewTypeMap.get(0) == null ? 0 : mMsgItemViewTypeMap.get(0);
		}
		//isLeft means received msg
		int viewType = getItemViewTypeKey(new MessageType(mediaType, showType), isLeft);
		if(!mMsgItemViewTypeMap.containsKey(viewType)){
			// -1 tells the caller the pair has no view type yet; addUnsupportMsgItemViewType can
			// create one.
			return -1;
		}
		return mMsgItemViewTypeMap.get(viewType);
	}
	
	/**
	 * Takes the next two counter values for received and sent and returns the one matching isLeft.
	 * A pair that already had numbers gets new ones, so the count stays the same while the counter
	 * still advances.
	 */
	public int addUnsupportMsgItemViewType(int msgType, int mediaType, int showType, boolean isLeft){
		MessageType mType = new MessageType(mediaType, showType);
		//receiver msg view type
		mMsgItemViewTypeMap.put(getItemViewTypeKey(mType, true), mMsgAtomicInteger.getAndIncrement());
		//send msg view type
		mMsgItemViewTypeMap.put(getItemViewTypeKey(mType, false), mMsgAtomicInteger.getAndIncrement());
		return getMsgItemViewType(msgType, mediaType, showType, isLeft);
	}
	
	public int getContactItemViewType(int contactType){
		// The value is unboxed directly, so contactType must be one numbered by the last
		// initContactItemViewTypeMap run.
		return mContactItemViewTypeMap.get(contactType);
	}
	/**
	 * 
	 * @return local image loader
	 */
	public BaseImageLoader getImagerLoader(){

		// Priority is client config, then common, then base; the base loader is created on every
		// call even when another is returned. With no client config registered,
		// IMUtils.notifyReinit is called first.
		BaseImageLoader blOfBase = baseConfig.createImageLoader();
		BaseImageLoader blOfExtension = null;
		if(extensionConfig != null){
			blOfExtension = extensionConfig.createImageLoader();
			if(blOfExtension != null){
				return blOfExtension;
			}
		}else{
			IMUtils.notifyReinit();
		}
		BaseImageLoader blOfCommon = commonConfig != null ? commonConfig.createImageLoader() : null;
		if(blOfCommon != null){
			return blOfCommon;
		}
		return blOfBase;
	}
	
	/**
	 * Returns a new CommonDefaultReport on every call, whatever configs are registered.
	 */
	public IMReportAdapter getIMReporter(){
		return new CommonDefaultReport();
	}
	
	/**
	 * The last digit encodes direction, 0 for received and 1 for sent. Example: MessageType(1, 2)
	 * hashes to 10000002, giving keys 100000020 and 100000021.
	 */
	private int getItemViewTypeKey(MessageType mt, boolean isLeft){
		return mt.hashCode() * 10 + (isLeft ? 0 : 1);
	}
	
	/**
	 * Map key: two instances are equal when both media and show types match, and hashCode combines
	 * both so equal keys hash alike.
	 */
	private class MessageType {
		
		private int mMediaType = 0;
		private int mShowType = 0;

		private MessageType(int mediaType, int showType){
			this.mMediaType = mediaType;
			this.mShowType = showType;
		}
		
		private int getMediaType() {
			return mMediaType;
		}

		public boolean equals(Object o) {
			boolean result = false;
			if(o != null){
				if(o instanceof MessageType){
					MessageType mt = (MessageType)o;
					if(mt.mMediaType == mMediaType && mt.mShowType == mShowType){
						result = true;
					}
				}
			}
			return result;
		}

		public int hashCode() {
			return ((mMediaType * 10000000) + mShowType);
		}

		/**
		 * Appears in the registration log messages.
		 */
		public String toString() {
			return "Message Type [mediaType:" + mMediaType + " showType:" + mShowType + "]";
		}
	}
	
	public AbsExtensionConfig getExtensionConfig(){
		return extensionConfig;
	}
}
