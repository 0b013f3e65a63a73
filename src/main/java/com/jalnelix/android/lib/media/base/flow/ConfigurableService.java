package com.jalnelix.android.lib.media.base.flow;

import melrelor.service.Service2;

/**
 * A registered service that runs with the settings of one kind of capture step.
 */
public interface ConfigurableService<C extends CaptureConfig> extends Service2 {
}
