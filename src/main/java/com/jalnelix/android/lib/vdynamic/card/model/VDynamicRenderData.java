/*
 * Serializable render payload pairing an integer front type with key, template, url and render
 * data strings.
 */
package com.jalnelix.android.lib.vdynamic.card.model;

import java.io.Serializable;

public class VDynamicRenderData implements Serializable {
    public int frontType;

    public String key;

    public String template;

    public String url;

    public String renderData;
}
