package com.jalnelix.login.adapter;

public class UserInfoAdapter {
}
