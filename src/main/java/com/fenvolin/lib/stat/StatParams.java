package com.fenvolin.lib.stat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one statistics report: event id, page, category, channel, item id and value,
 * plus free extra fields. Empty fields are left out of {@link #toMap()}.
 */
public class StatParams {

    private String eventId;
    private String page;
    private String category;
    private String channelId;
    private String itemId;
    private String value;
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** An extra field; a null value removes it. */
    public StatParams put(String key, String value) {
        if (key != null) {
            if (value == null) {
                extras.remove(key);
            } else {
                extras.put(key, value);
            }
        }
        return this;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /** All non-empty fields: eventId, page, category, channelId, itemId, value, then the extras. */
    public Map<String, String> toMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        putIfSet(map, "eventId", eventId);
        putIfSet(map, "page", page);
        putIfSet(map, "category", category);
        putIfSet(map, "channelId", channelId);
        putIfSet(map, "itemId", itemId);
        putIfSet(map, "value", value);
        map.putAll(extras);
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null && value.length() > 0) {
            map.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "StatParams" + toMap();
    }
}
