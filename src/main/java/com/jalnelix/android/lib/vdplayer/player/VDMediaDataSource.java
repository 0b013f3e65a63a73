/*
 * Describes one media source: a Uri, plus optional extra state players can read, such as an
 * alternate ext source, a backup source, a preload flag and a reverse flag.
 */
package com.jalnelix.android.lib.vdplayer.player;

import android.net.Uri;

public class VDMediaDataSource {

  // uri from app
  private final Uri sourceUri;
  private Object extSource;
  private boolean fromPreload;
  /**
   * Null means the flag was never set, which differs from an explicit false.
   */
  private Boolean mp4LayerReverse = null;
  private Object backupSource = null;

  public VDMediaDataSource(Uri uri) {
    this.fromPreload = false;
    String host = uri.getEncodedAuthority();
    // Stores a new Uri built from the given one with its own encoded authority set back, so the
    // result matches the input rather than sharing it.
    this.sourceUri = uri.buildUpon().encodedAuthority(host).build();
  }

  public Uri getSourceUri() {
    return this.sourceUri;
  }

  public Object getExtSource() {
    return this.extSource;
  }

  public void setExtSource(Object source) {
    this.extSource = source;
  }

  public void setFromPreload(boolean fromPreload) {
    this.fromPreload = fromPreload;
  }

  public boolean fromPreload() {
    return this.fromPreload;
  }

  public void setMp4LayerReverse(boolean mp4LayerReverse) {
    this.mp4LayerReverse = new Boolean(mp4LayerReverse);
  }

  public Boolean mp4LayerReverse() {
    return this.mp4LayerReverse;
  }

  public void setBackupSource(Object backupSource) {
    this.backupSource = backupSource;
  }

  public Object getBackupSource() {
    return backupSource;
  }
}
