package com.jalnelix.login.util;

public class UserPrefs {
}
