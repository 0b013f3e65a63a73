/*
 * Holds one CronetEngine and hands it out within this package; the engine is either supplied by
 * the caller or built from a Context with HTTP/2 and QUIC enabled.
 */
package com.jalnelix.android.lib.vdplayer.exo.cronet;

import android.content.Context;

import org.chromium.net.CronetEngine;

public final class CronetEngineWrapper {

  private static final String TAG = "CronetEngineWrapper";

  private final CronetEngine cronetEngine;

  public CronetEngineWrapper(Context context) {
    this(
        new CronetEngine.Builder(context)
            .enableHttp2(true)
            .enableQuic(true)
            .build());
  }

  public CronetEngineWrapper(CronetEngine cronetEngine) {
    this.cronetEngine = cronetEngine;
  }

  CronetEngine getCronetEngine() {
    return cronetEngine;
  }

}
