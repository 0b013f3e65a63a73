package com.jalnelix.android.lib.protocol.thor.extension;

public final class R {

  private R() {}
}
