/*
 * Mutable record of an intercepted launch: its intent, its request code, the page to wait for, and
 * whether that page is the launcher.
 */
package com.qualator.android.lib.navcpt;

import android.content.Intent;

public class NavRequest {
    public Intent intent;
    public int requestCode;
    public String targetClassName;
    public boolean launcherTarget;
}
