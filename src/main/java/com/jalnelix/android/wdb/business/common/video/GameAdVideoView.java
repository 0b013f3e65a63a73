/*
 * Video view that always reports metered-network playback as confirmed.
 */
package com.jalnelix.android.wdb.business.common.video;

import android.content.Context;
import android.util.AttributeSet;

public class GameAdVideoView extends CommonVideoView {
  public  GameAdVideoView(Context context) {
    super(context);
  }

  public  GameAdVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public  GameAdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * With this returning true, auto-play is set up at creation regardless of network, and no
   * network observer is registered.
   */
  @Override public boolean getConfirm4GAutoPlay() {
    return true;
  }
}
