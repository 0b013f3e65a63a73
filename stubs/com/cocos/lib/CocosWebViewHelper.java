// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

public final class CocosWebViewHelper {

    private CocosWebViewHelper() {
    }

    public static void resetStaticVariables() {
    }
}
