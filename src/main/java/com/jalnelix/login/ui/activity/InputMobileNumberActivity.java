package com.jalnelix.login.ui.activity;

public class InputMobileNumberActivity {
}
