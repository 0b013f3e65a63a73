package com.jalnelix.login.processor;

public class SwitchLoginProcessor {
}
