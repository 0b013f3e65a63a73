/*
 * A general data message that holds a business name and a raw byte payload, reports TYPE_COMMON,
 * and carries a send mode and a fixed version string.
 */
package com.fenvolin.lib.link.message;

import java.util.concurrent.atomic.AtomicInteger;

import melrelor.linkutil.LinkUtils;

/**
 * 普通的数据传递报文
 *
 */
public class CommonMessage extends LinkMessage {
    private static final long serialVersionUID = -5455118143177436647L;
    protected static AtomicInteger mSequenceGenerator = new AtomicInteger(1);

    /**
     * 业务类型
     */
    private String mBName;

    /**
     * 报文内容
     */
    private byte[] mContent;

    /**
     * Starts as NO_CACHE. The setter is private, so code outside this class can read the mode but
     * cannot change it.
     */
    private MessageSendMode sendMode = MessageSendMode.NO_CACHE;

    public String mVersion = "1.0";

    /**
     * 报文发送的方式
     *
     */
    public enum MessageSendMode {
        /**
         * 不缓存直接发送
         */
        NO_CACHE,

        /**
         * 内存缓存
         */
        MEMORY_CACHE,

        /**
         * 持久化数据库缓存
         */
        DATABASE_CACHE,
    }

    /**
     * Takes a fresh packet id from LinkUtils, then sets the business name.
     */
    public CommonMessage(String bname) {
        this(LinkUtils.nextPacketId());
        mBName = bname;
    }

    /**
     * Keeps the given packet id; the business name and content stay null until they are set.
     */
    public CommonMessage(int packetId) {
        super(packetId);
    }


    public void setBName(String bName) {
        mBName = bName;
    }

    public String getBName() {
        return mBName;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * 设置数据报文内容
     */
    public void setContent(byte[] content) {
        // Keeps the caller's array itself, not a copy, so later changes to that array show up in
        // the message.
        mContent = content;
    }

    /**
     * 获取报文内容
     *
     */
    public byte[] getByteContent() {
        return mContent;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_COMMON;
    }

    public MessageSendMode getSendMode() {
        return sendMode;
    }

    private void setSendMode(MessageSendMode sendMode) {
        this.sendMode = sendMode;
    }

    @Override
    public String toString() {
        // The content bytes and the version are left out of the text.
        return super.toString() + ", sendMode: " + sendMode + ", bname: " + mBName;
    }


}
