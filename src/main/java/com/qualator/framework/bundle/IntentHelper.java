package com.qualator.framework.bundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 从宿主 Application 上下文启动页面前的处理：隐式意图解析为显式组件（插件页面改指占位页面），
 * 非 Activity 上下文启动时补上 FLAG_ACTIVITY_NEW_TASK。
 */
final class IntentHelper {

    private IntentHelper() {
    }

    static boolean needProcess(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean needNewTask = !(context instanceof Activity) && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
        boolean needResolve = intent.getComponent() == null
                || StubActivityHelper.getRealActivityName(intent.getComponent().getClassName()) == null;
        return needNewTask || needResolve;
    }

    static void process(Context context, Intent intent) {
        StubActivityHelper.wrapperIntent(context, intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
