// Stand-in for the Weex engine (com.taobao.weex), which can't run here: checks the pages and modules a page may use (no page runs, so it is never asked).
package com.taobao.weex.common;

public interface WXValidateProcessor {
}
