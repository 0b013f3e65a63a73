/*
 * Holds a page's average frame rate and a duration value; toString prints only the two frame
 * fields, not the page name.
 */
package com.fenvolin.lib.analysis.state;

public class FpsState extends AbsState {
    public String page;//页面名称
    public int frameRate; //统计时间段内的帧率(均值)
    public long minFrameRate;//最低帧率大于阈值的时间长度

    @Override
    public String toString() {
        return "FpsState{" +
                "frameRate=" + frameRate +
                ", minFrameRate=" + minFrameRate +
                '}';
    }
}
