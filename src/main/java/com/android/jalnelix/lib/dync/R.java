package com.android.jalnelix.lib.dync;

public final class R {
  private R() {}

  public static final class id {
    public static final int btn_clear = 2131361997;

    public static final int btn_request = 2131362007;

    public static final int txt_local = 2131363150;

    public static final int txt_server = 2131363152;

    private id() {}
  }

  public static final class layout {
    public static final int zeus_dync_activity_patch_info = 2131558994;

    private layout() {}
  }
}
