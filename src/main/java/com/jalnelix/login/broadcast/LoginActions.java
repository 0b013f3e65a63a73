package com.jalnelix.login.broadcast;

public class LoginActions {
}
