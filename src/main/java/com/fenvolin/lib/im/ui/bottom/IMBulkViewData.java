package com.fenvolin.lib.im.ui.bottom;

import android.os.Bundle;

import com.fenvolin.lib.im.IMMessage;

import java.util.List;

/**
 * “+”面板里一项选完后的结果：要发出的消息和附带的数据
 */
public class IMBulkViewData {

    public List<IMMessage> messageList;

    public Bundle bundle;
}
