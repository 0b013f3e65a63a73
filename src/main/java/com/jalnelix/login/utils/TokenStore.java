package com.jalnelix.login.utils;

public class TokenStore {
}
