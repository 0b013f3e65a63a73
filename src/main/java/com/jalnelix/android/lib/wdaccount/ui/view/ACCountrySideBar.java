package com.jalnelix.android.lib.wdaccount.ui.view;

public class ACCountrySideBar {
}
