package com.fenvolin.qualator.buyer.util;

import com.fenvolin.qualator.buyer.R;

/**
 * The picture a text-only shop note is shared with: the app's own seller-note logo.
 */
public class SellerNoteShareImage {
    public static final String LOGO_URL = "res:///" + R.drawable.wdb_sellernote_share_logo;
}
