package com.jalnelix.login.util;

public class JsonUtil {
}
