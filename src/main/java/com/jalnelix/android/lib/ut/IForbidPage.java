package com.jalnelix.android.lib.ut;

import com.qualator.framework.annotation.Export;

/**
 * 如果页面不想收集，请实现此接口，作为标记使用
 */
@Export
public interface IForbidPage {
}
