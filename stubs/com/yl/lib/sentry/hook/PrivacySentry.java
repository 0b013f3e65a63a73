// Stand-in for the privacy sentry library (com.yl.lib): holds the visitor (privacy not yet agreed) state.
package com.yl.lib.sentry.hook;

import android.app.Application;

import com.yl.lib.sentry.hook.util.PrivacyLog;

public class PrivacySentry {
    /** Reached as Privacy.INSTANCE from Java and as Privacy from Kotlin; the members are static. */
    public static final class Privacy {
        public static final Privacy INSTANCE = new Privacy();

        private static volatile Application application;
        private static volatile PrivacySentryBuilder builder;
        private static volatile boolean visitorModel;
        private static volatile boolean privacyShown;

        private Privacy() {
        }

        public static void init(Application app, PrivacySentryBuilder config) {
            application = app;
            builder = config;
            visitorModel = config != null && config.isVisitorModel();
            PrivacyLog.Log.i("init visitorModel " + visitorModel);
        }

        public static void updatePrivacyShow() {
            privacyShown = true;
        }

        public static void closeVisitorModel() {
            visitorModel = false;
        }

        public static boolean hasShowPrivacy() {
            return privacyShown;
        }

        /** In visitor model the guarded calls must not reach the system. */
        public static boolean inDangerousState() {
            return visitorModel;
        }

        public static Application getContext() {
            return application;
        }

        public static PrivacySentryBuilder getBuilder() {
            return builder;
        }
    }
}
