package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Locale;
import java.util.Map;

/**
 * 文件消息：detail 里是文件 id、下载用的 key、文件名、大小（字节）与类型（扩展名）
 */
public class FileMsgContent extends AbsMsgContent {

    public FileMsgContent() {
        super();
    }

    public FileMsgContent(String content) {
        super(content);
    }

    public FileMsgContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public FileMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    public String getFileId() {
        return getStrAttributeFromDetail("fileId");
    }

    public String getFileKey() {
        return getStrAttributeFromDetail("fileKey");
    }

    public String getFileName() {
        return getStrAttributeFromDetail("fileName");
    }

    public String getFileType() {
        return getStrAttributeFromDetail("fileType");
    }

    public long getFileSize() {
        Map<String, Object> detail = getDetailAttributes();
        Object value = detail == null ? null : detail.get("fileSize");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1023B、1.5K、2.3M、1.1G */
    public String getFileSizeStr() {
        long size = getFileSize();
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"K", "M", "G"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    @Override
    public String getSummary() {
        String name = getFileName();
        return name == null ? "[文件]" : "[文件]" + name;
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_FILE.getValue();
    }

    @Override
    public int getShowType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_FILE.getValue();
    }
}
