package com.jalnelix.login.ui.callback;

public interface CaptchaCallback {
}
