package com.jalnelix.android.lib.protocol.download;

public final class R {
  private R() {
  }

  public static final class raw {
    public static final int keep_cronet_api = 2131820547;

    private raw() {
    }
  }
}
