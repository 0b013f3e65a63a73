package com.jalnelix.login.constants;

public class AppIdRegistry {
}
