/*
 * Tracks one HTTP request's lifecycle as a forward-only state number (ready, connected, sent,
 * complete) plus timestamps, byte counts and status. The constructor records the start time and
 * sets the connected time equal to it, so connect cost reads zero if setConnected is never called.
 * Setters for bytes, status and description are ignored once end() marks the request complete,
 * which freezes the record. end itself can be called again and overwrites the finish time.
 * toString derives connect cost and response cost from the three timestamps.
 */
package com.fenvolin.lib.analysis.state;

import com.fenvolin.lib.analysis.util.UrlParser;

import java.util.Map;

public class HttpState extends AbsState {
    /**
     * Values rise by stage, so checks such as isConnected use >= to mean this stage or any later
     * one.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_SENT = 3;
    private static final int STATE_COMPLETE = 4;

    private int state;

    private String url;
    private long startTime;
    private long connectedTime;
    private long finishTime;
    private long receivedLength;
    private long sentLength;
    private int statusCode;
    private String statusDesc;

    public HttpState() {
        startTime = System.currentTimeMillis();
        connectedTime = startTime;
        state = STATE_READY;
    }

    public void setConnected() {
        // Only the first call records a time; later calls keep the original connected timestamp.
        if(!isConnected()){
            connectedTime = System.currentTimeMillis();
            state = STATE_CONNECTED;
        }
    }

    private boolean isConnected() {
        return state >= STATE_CONNECTED;
    }

    public void setBytesReceived(long receivedLength) {
        if(!isComplete()) {
            this.receivedLength = receivedLength;
        }
    }

    public void setBytesSent(long sentLength) {
        if(!isComplete()){
            // Sets SENT even if setConnected was never called, which also makes isConnected true
            // from then on.
            state = STATE_SENT;
            this.sentLength = sentLength;
        }
    }

    public void setStatusCode(int statusCode) {
        if(!isComplete()){
            this.statusCode = statusCode;
        }
    }

    public void setStatusDesc(String statusDesc) {
        if(!isComplete()){
            this.statusDesc = statusDesc;
        }
    }

    public boolean isComplete(){
        return state >= STATE_COMPLETE;
    }

    public boolean isSent(){
        return state >= STATE_SENT;
    }

    public HttpState end() {
        finishTime = System.currentTimeMillis();
        state = STATE_COMPLETE;
        return this;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUrl() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSentLength() {
        return sentLength;
    }

    public long getReceivedLength() {
        return receivedLength;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setUrl(String url) {
        // A query string is cut down to only the rmethod parameter, appended to
        // UrlParser.getWholePath's result, so URLs that differ only in other parameters share one
        // url value.
        if(url.contains("?")) {
            String path = UrlParser.getWholePath(url);
            Map<String, String> param = UrlParser.getParams(url);
            if(param != null && param.containsKey("rmethod")){
                path = path + "?rmethod=" + param.get("rmethod");
            }
            this.url = path;
        }else {
            this.url = url;
        }
    }

    @Override
    public String toString() {
        return "HttpState{" +
                "state=" + state +
                ", url='" + url + '\'' +
                ", startTime=" + startTime +
                ", connectedTime=" + connectedTime +
                ", finishTime=" + finishTime +
                ", connect cost=" + (connectedTime - startTime) +
                ", response cost=" + (finishTime - connectedTime) +
                ", receivedLength=" + receivedLength +
                ", sentLength=" + sentLength +
                ", statusCode=" + statusCode +
                ", statusDesc='" + statusDesc + '\'' +
                '}';
    }
}
