/*
 * Serializable holder for three int values named for a layout, a drawable and a string, each with
 * a plain getter and setter and defaulting to 0.
 */
package com.qualator.share.model;

import java.io.Serializable;

public class ShareR implements Serializable {
    private int layoutR;
    private int drawableR;
    private int stringR;

    public int getLayoutR() {
        return layoutR;
    }

    public void setLayoutR(int layoutR) {
        this.layoutR = layoutR;
    }

    public int getDrawableR() {
        return drawableR;
    }

    public void setDrawableR(int drawableR) {
        this.drawableR = drawableR;
    }

    public int getStringR() {
        return stringR;
    }

    public void setStringR(int stringR) {
        this.stringR = stringR;
    }

}
