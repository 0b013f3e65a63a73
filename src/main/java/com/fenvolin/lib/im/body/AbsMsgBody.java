/*
 * Base class for chat message bodies. It holds the raw body string and three attribute maps:
 * detail, extra and user data. IMUtils turns each map into a JSON string for sending. Subclasses
 * supply the media and show types and may override the summary or the second key. Typed add
 * methods create a map on first use. Typed getters return a default, or null, when a map or key is
 * missing. Equality and hashing rely only on the second key, which by default comes from a
 * per-process counter based on timestamps.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.log.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天消息体包括基本属性和相应的数据
 */
public abstract class AbsMsgBody implements Serializable {
    protected static Logger logger = IMUtils.getDefaultLogger();
    //消息体数据
    protected String mMsgBody;
    //消息属性
    protected Map<String, Object> mDetailAttributes;
    protected Map<String, Object> mExtraAttributes;
    /**
     * Starts at 1 for every new body; this class only declares it.
     */
    public int mMsgPlayStatus = 1;//消息播放状态
    protected Map<String,Object> mUserData;
    /**
     * 第二主键
     */
    private String mSecondKey = nextSecondKey();

    /**
     * Shared by all bodies in the process; it holds the last key handed out.
     */
    private static final AtomicLong sLastSecondKey = new AtomicLong();

    /**
     * Gives the current time in milliseconds, or the last key plus one if that is larger, so keys
     * strictly increase. For example, two bodies created in the same millisecond 1000 get "1000"
     * and "1001". If the clock goes back, numbering still continues from the last key.
     */
    private static String nextSecondKey() {
        while (true) {
            long last = sLastSecondKey.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            // If another thread changed the value since it was read, the loop retries with the new
            // value.
            if (sLastSecondKey.compareAndSet(last, next)) {
                return next + "";
            }
        }
    }

    /**
     * Leaves the body and all maps null until setters fill them.
     */
    public AbsMsgBody() {
    }

    /**
     * The maps are kept by reference, so later attribute changes write into the caller's maps.
     */
    public AbsMsgBody(Map<String, Object> userData,String msgBody, Map<String, Object> detailAttributes,
                      Map<String, Object> extraAttributes) {
        mMsgBody = msgBody;
        mDetailAttributes = detailAttributes;
        mExtraAttributes = extraAttributes;
        mUserData = userData;
    }

    public AbsMsgBody(Map<String, Object> userData,String msgBody) {
        this(userData,msgBody, null);
    }

    public AbsMsgBody(Map<String, Object> userData,String msgBody, Map<String, Object> detailAttributes) {
        this(userData,msgBody, detailAttributes, null);
    }

    /**
     * 获取发送时的消息体数据
     */
    public String getMsgBodyData() {
        return mMsgBody;
    }

    public String getSendMsgBodyData() {
        return getMsgBodyData();
    }

    /**
     * 获取真实发送消息属性
     */
    public String getMsgDetailData() {
        return IMUtils.getAttributesOfJsonStr(mDetailAttributes);
    }

    /**
     * 获取发送消息属性
     */
    public String getSendMsgDetailData() {
        return getMsgDetailData();
    }

    public String getExtraData(){
        return IMUtils.getAttributesOfJsonStr(mExtraAttributes);
    }

    /**
     * A null argument is ignored. When this method creates the map it uses a HashMap, while the
     * single-key add methods below create a Hashtable.
     */
    public void addAllExtraAttributes(Map<String,Object> extraAttributes){
        if(extraAttributes != null){
            if(mExtraAttributes == null){
                mExtraAttributes = new HashMap<String, Object>();
            }
            mExtraAttributes.putAll(extraAttributes);
        }
    }

    /**
     * 获取业务属性
     */
    public Map<String, Object> getDetailAttributes() {
        return mDetailAttributes;
    }

    /**
     * 获取额外属性
     */
    public Map<String, Object> getExtraAttributes() {
        return mExtraAttributes;
    }

    /**
     * 获取消息媒体类型
     */
    public abstract int getMediaType();

    /**
     * 获取消息显示类型
     */
    public abstract int getShowType();

    /**
     * 获取消息摘要
     */
    public String getSummary() {
        return mMsgBody;
    }

    /**
     * 设置消息体内容
     */
    public void setMsgBody(String msgBody) {
        this.mMsgBody = msgBody;
    }

    /**
     * 设置消息体属性
     */
    public void setAttributes(Map<String, Object> map) {
        mDetailAttributes = map;
    }

    /**
     * 增加消息体属性到业务属性中
     */
    public void addAttributeToDetail(String key, int value) {
        // A Hashtable created here throws NullPointerException on a null key or value.
        if (mDetailAttributes == null) {
            mDetailAttributes = new Hashtable<String, Object>();
        }
        mDetailAttributes.put(key, new Integer(value));
    }

    /**
     * 增加消息体属性到业务属性中
     */
    public void addAttributeToDetail(String key, String value) {
        if (mDetailAttributes == null) {
            mDetailAttributes = new Hashtable<String, Object>();
        }
        mDetailAttributes.put(key, value);
    }

    public void addAttributeToDetail(String key, boolean flag) {
        if (mDetailAttributes == null) {
            mDetailAttributes = new Hashtable<String, Object>();
        }
        Boolean val = new Boolean(flag);
        mDetailAttributes.put(key, val);
    }

    public void addAttributeToDetail(String key, Object value) {
        if (mDetailAttributes == null) {
            mDetailAttributes = new Hashtable<String, Object>();
        }
        mDetailAttributes.put(key, value);
    }

    /**
     * 增加消息体属性到额外属性中
     */
    public void addAttributeToExtra(String key, int value) {
        if (mExtraAttributes == null) {
            mExtraAttributes = new Hashtable<String, Object>();
        }
        mExtraAttributes.put(key, new Integer(value));
    }

    /**
     * 增加消息体属性到额外属性中
     */
    public void addAttributeToExtra(String key, long value) {
        if (mExtraAttributes == null) {
            mExtraAttributes = new Hashtable<String, Object>();
        }
        mExtraAttributes.put(key, new Long(value));
    }
    /**
     * 增加消息体属性到额外属性中
     */
    public void addAttributeToExtra(String key, String value) {
        if (mExtraAttributes == null) {
            mExtraAttributes = new Hashtable<String, Object>();
        }
        mExtraAttributes.put(key, value);
    }

    public void addAttributeToExtra(String key, boolean flag) {
        if (mExtraAttributes == null) {
            mExtraAttributes = new Hashtable<String, Object>();
        }
        Boolean val = new Boolean(flag);
        mExtraAttributes.put(key, val);
    }

    public int getIntAttributeFromDetail(String key, int defaultValue) {
        Integer num = null;
        if (mDetailAttributes != null) {
            Object value = mDetailAttributes.get(key);
            if (value != null) {
                // Parsing goes through the string form, so both Integer 5 and "5" give 5. A
                // non-numeric value throws NumberFormatException instead of returning the default.
                num = Integer.parseInt(value + "");
            }
        }
        return num != null ? num.intValue() : defaultValue;
    }

    public boolean getBooleanAttributeFromDetail(String key, boolean defaultValue) {
        Boolean val = null;
        if (mDetailAttributes != null) {
            // The stored value must be a Boolean; a string such as "true" fails the cast.
            val = (Boolean) mDetailAttributes.get(key);
        }
        return val != null ? val.booleanValue() : defaultValue;
    }

    public String getStrAttributeFromDetail(String key) {
        String val = null;
        // Any stored value is returned through toString(); a missing map or key gives null.
        if (mDetailAttributes != null && mDetailAttributes.get(key) != null) {
            val = mDetailAttributes.get(key).toString();
        }
        return val;
    }

    //额外属性
    public int getIntAttributeFromExtra(String key, int defaultValue) {
        Integer num = null;
        if (mExtraAttributes != null) {
            // Unlike the detail getter, this casts directly, so only an Integer value works. A
            // Long, such as one stored by addAttributeToExtra(String, long), fails the cast.
            num = (Integer) mExtraAttributes.get(key);
        }
        return num != null ? num.intValue() : defaultValue;
    }

    public long getLongAttributeFromExtra(String key, long defaultValue) {
        Long num = null;
        if (mExtraAttributes != null) {
            Object value = mExtraAttributes.get(key);
            if (value != null) {
                // Parses through the string form, so Integer 7, Long 7 and "7" all give 7L.
                num = Long.parseLong(value + "");
            }
        }
        return num != null ? num.longValue() : defaultValue;
    }

    public boolean getBooleanAttributeFromExtra(String key, boolean defaultValue) {
        Boolean val = null;
        if (mExtraAttributes != null) {
            val = (Boolean) mExtraAttributes.get(key);
        }
        return val != null ? val.booleanValue() : defaultValue;
    }

    public String getStrAttributeFromExtra(String key) {
        String val = null;
        if (mExtraAttributes != null && mExtraAttributes.get(key) != null) {
            val = mExtraAttributes.get(key).toString();
        }
        return val;
    }

    public String getSecondKey() {
        return mSecondKey;
    }

    @Override
    public boolean equals(Object o) {
        // Null, and any object that is not an AbsMsgBody, compare unequal.
        if (false == o instanceof AbsMsgBody) {
            return false;
        }

        AbsMsgBody mb = (AbsMsgBody) o;
        // Only the second key decides equality, so a subclass that overrides getSecondKey changes
        // which bodies count as the same.
        return (getSecondKey().equals(mb.getSecondKey()));

    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal bodies hash alike.
        return getSecondKey().hashCode();
    }

    public String getUserData(){
        return IMUtils.getAttributesOfJsonStr(mUserData);
    }
}
