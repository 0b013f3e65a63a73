/*
 * Request carrying three integer counts, one each for the forecast, playback and playing sections,
 * on top of whatever BaseRequest adds. The fields are public and also have plain getters and
 * setters, so callers may use either.
 */
package com.jalnelix.live.pull.bean.req;

import com.jalnelix.vap.android.BaseRequest;

public class ReqLiveMainBean extends BaseRequest {
    /**
     * Defaults to 0 like the other two counts until a setter or direct assignment changes it.
     */
    public int forecastNum;
    public int playbackNum;
    public int playingNum;

    public int getForecastNum() {
        return forecastNum;
    }

    public void setForecastNum(int forecastNum) {
        this.forecastNum = forecastNum;
    }

    public int getPlaybackNum() {
        return playbackNum;
    }

    public void setPlaybackNum(int playbackNum) {
        this.playbackNum = playbackNum;
    }

    public int getPlayingNum() {
        return playingNum;
    }

    public void setPlayingNum(int playingNum) {
        this.playingNum = playingNum;
    }
}
