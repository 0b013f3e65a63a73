package com.jalnelix.android.lib.wdaccount.qq;

public class ChooseViewModel {
}
