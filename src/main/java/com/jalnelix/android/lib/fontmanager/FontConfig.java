/*
 * Holds an immutable set of font asset paths plus an attribute id, built through the nested
 * Builder and shared as one process-wide instance. Callers may install an instance with init, and
 * get returns it. If none was installed, get creates and keeps a default with all paths null, no
 * font set and the default attribute id.
 */
package com.jalnelix.android.lib.fontmanager;

import android.text.TextUtils;

public class FontConfig {
    private final boolean mIsFontSet;
    private final String  mFontPath;
    private final String  mBoldFontPath;
    private final String  mNumFontPath;
    private final String  mNumBoldFontPath;
    private final int     mAttrId;

    protected FontConfig(Builder builder) {
        mIsFontSet = builder.fontSet;
        mFontPath = builder.fontPath;
        mBoldFontPath = builder.boldFontPath;
        mNumFontPath = builder.numFontPath;
        mNumBoldFontPath = builder.numBoldFontPath;
        mAttrId = builder.attrId;
    }

    /**
     * True only when the regular font path was non-empty at build time; the bold and numeric paths
     * never affect it.
     */
    boolean isFontSet() {
        return mIsFontSet;
    }

    public String getFontPath() {
        return mFontPath;
    }

    public String getBoldFontPath() {
        return mBoldFontPath;
    }

    public String getNumFontPath() {
        return mNumFontPath;
    }

    public String getNumBoldFontPath() {
        return mNumBoldFontPath;
    }

    public int getAttrId() {
        return mAttrId;
    }

    private static FontConfig sInstance;

    /**
     * Replaces whatever instance is held, including a default that get may already have created;
     * passing null makes the next get create a fresh default.
     */
    public static void init(FontConfig config) {
        sInstance = config;
    }

    public static FontConfig get() {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new FontConfig(new Builder());

        return sInstance;
    }

    public static class Builder {
        private String  fontPath        = null;
        private String  boldFontPath    = null;
        private String  numFontPath     = null;
        private String  numBoldFontPath = null;
        private boolean fontSet         = false;
        /**
         * Attribute id that getAttrId reports unless setAttrId overrides it.
         */
        private int     attrId          = R.attr.fontPath;

        public Builder setAttrId(int attrId) {
            this.attrId = attrId;
            return this;
        }

        public Builder setFontPath(String fontPath){
            this.fontSet = !TextUtils.isEmpty(fontPath);
            this.fontPath = fontPath;
            return this;
        }

        public Builder setBoldFontPath(String boldFontPath){
            this.boldFontPath = boldFontPath;
            return this;
        }

        public Builder setNumFontPath(String numFontPath){
            this.numFontPath = numFontPath;
            return this;
        }

        public Builder setNumBoldFontPath(String numBoldFontPath){
            this.numBoldFontPath = numBoldFontPath;
            return this;
        }


        /**
         * Recomputes the flag from the final font path, so setFontPath("a.ttf") followed by
         * setFontPath("") builds a config whose isFontSet() is false.
         */
        public FontConfig build() {
            this.fontSet = !TextUtils.isEmpty(fontPath);
            return new FontConfig(this);
        }
    }
}
