/*
 * Holds a list of BizType entries in one public field, with no logic of its own.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.util.List;

public class BizTypeList {
    public List<BizType> bizTypes;
}
