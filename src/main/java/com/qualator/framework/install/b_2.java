package com.qualator.framework.install;

/**
 * 本地插件安装（{@link a_2}）的结果回调。
 */
public final class b_2 {

    private b_2() {
    }

    public interface a_2 {
        /** 插件已安装，重启应用后生效 */
        void onUpgradeSuccess(android.content.Context context);
    }
}
