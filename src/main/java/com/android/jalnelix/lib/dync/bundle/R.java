package com.android.jalnelix.lib.dync.bundle;

public final class R {

  private R() {
  }
}
