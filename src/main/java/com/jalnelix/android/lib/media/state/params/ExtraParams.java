/*
 * Holds a single public int, which fastjson fills when CreativeStateParams parses extra params.
 */
package com.jalnelix.android.lib.media.state.params;

/**
 * 申请创作时附带的参数。
 */
public class ExtraParams {
    public int value;
}
