package com.jalnelix.android.lib.wdaccount.ui.activity;

public class ACSetPwdActivity {
}
