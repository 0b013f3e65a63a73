package com.jalnelix.login.utils;

public class HashUtils {
}
