package com.jalnelix.android.lib.splash;

import java.io.Serializable;

/**
 * Asks for the splash materials fitting this screen, in pixels.
 */
public class SplashScreenRequest implements Serializable {
    public int screenW;
    public int screenH;
}
