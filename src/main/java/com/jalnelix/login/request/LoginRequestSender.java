package com.jalnelix.login.request;

public class LoginRequestSender {
}
