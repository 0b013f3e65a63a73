package com.jalnelix.login.utils;

public class UserPrefs {
}
