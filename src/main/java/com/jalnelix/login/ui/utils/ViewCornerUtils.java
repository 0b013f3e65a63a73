package com.jalnelix.login.ui.utils;

public class ViewCornerUtils {
}
