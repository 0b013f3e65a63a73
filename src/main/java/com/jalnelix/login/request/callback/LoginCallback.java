package com.jalnelix.login.request.callback;

public interface LoginCallback {
}
