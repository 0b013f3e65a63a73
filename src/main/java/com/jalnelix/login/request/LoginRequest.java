package com.jalnelix.login.request;

public class LoginRequest {
}
