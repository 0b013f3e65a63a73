package com.fenvolin.lib.im.extension.common.chatbulk;

import com.jalnelix.android.wdb.im.extent.ImageBulkItem;

/**
 * “+”面板的“照片”缺省项（应用没有注册自己的照片项时）：就是应用的照片项 ImageBulkItem，从媒体库选图，作为图片消息发出
 */
public class IMImageBulkItem extends ImageBulkItem {
}
