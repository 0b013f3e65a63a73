// Stand-in for the privacy sentry library (com.yl.lib): the settings PrivacySentry starts with.
package com.yl.lib.sentry.hook;

public class PrivacySentryBuilder {
    private String resultFileName;
    private boolean visitorModel;
    private boolean enableFileResult;
    private long watchTime;
    private boolean debug;
    private PrivacyResultCallBack resultCallBack;

    public PrivacySentryBuilder configResultFileName(String name) {
        this.resultFileName = name;
        return this;
    }

    public PrivacySentryBuilder configVisitorModel(boolean visitorModel) {
        this.visitorModel = visitorModel;
        return this;
    }

    public PrivacySentryBuilder enableFileResult(boolean enable) {
        this.enableFileResult = enable;
        return this;
    }

    public PrivacySentryBuilder configWatchTime(long watchTime) {
        this.watchTime = watchTime;
        return this;
    }

    public PrivacySentryBuilder syncDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public PrivacySentryBuilder configResultCallBack(PrivacyResultCallBack callBack) {
        this.resultCallBack = callBack;
        return this;
    }

    public String getResultFileName() {
        return resultFileName;
    }

    public boolean isVisitorModel() {
        return visitorModel;
    }

    public boolean isEnableFileResult() {
        return enableFileResult;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public boolean isDebug() {
        return debug;
    }

    public PrivacyResultCallBack getResultCallBack() {
        return resultCallBack;
    }
}
