package com.jalnelix.login.network.callback;

public interface LoginCallback {
}
