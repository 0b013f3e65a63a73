/*
 * A FlowConfig with no fields whose getDescription returns an empty string.
 */
package com.jalnelix.android.lib.media.template;

import com.jalnelix.android.lib.media.base.flow.FlowConfig;

public class EmptyTemplateConfig implements FlowConfig {

    public String getDescription() {
        return "";
    }
}
