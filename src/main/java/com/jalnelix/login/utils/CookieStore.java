package com.jalnelix.login.utils;

public class CookieStore {
}
