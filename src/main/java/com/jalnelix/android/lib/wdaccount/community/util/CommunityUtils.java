package com.jalnelix.android.lib.wdaccount.community.util;

public class CommunityUtils {
}
