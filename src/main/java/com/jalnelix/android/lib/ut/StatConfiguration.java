/*
 * Holds the settings the statistics library starts with, assembled through the nested Builder. The
 * Builder starts with traceCrash and enable true, debug false and no app key. Each setter returns
 * the Builder for chaining, and build copies the current values into a new StatConfiguration.
 * After build, application, appKey and traceCrash are final, while enable and debug stay public
 * fields that callers can still change.
 */
package com.jalnelix.android.lib.ut;

import android.app.Application;
import android.support.annotation.NonNull;

public final class StatConfiguration{

    public final boolean traceCrash;

    public final String appKey;

    public final Application application;

    public boolean enable;

    public boolean debug;

    private StatConfiguration(Builder builder){
        application = builder.application;
        appKey = builder.appKey;
        traceCrash = builder.traceCrash;
        enable = builder.enable;
        debug = builder.debug;
    }

    public static class Builder{

        private String appKey;

        private boolean traceCrash = true;

        private boolean enable = true;

        private Application application;

        private boolean debug = false;

        public Builder(Application application){
            this.application = application;
        }

        public Builder setDebug(boolean debug){
            this.debug = debug;
            return this;
        }

        public Builder setAppKey(@NonNull String appKey){
            this.appKey = appKey;
            return this;
        }

        public Builder setTraceCrash(boolean traceCrash){
            this.traceCrash = traceCrash;
            return this;
        }

        public Builder setEnable(boolean enable){
            this.enable = enable;
            return this;
        }

        public StatConfiguration build(){
            return new StatConfiguration(this);
        }
    }
}
