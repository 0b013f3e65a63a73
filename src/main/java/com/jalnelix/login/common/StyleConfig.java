package com.jalnelix.login.common;

public class StyleConfig {
}
