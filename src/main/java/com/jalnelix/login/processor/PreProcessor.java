package com.jalnelix.login.processor;

public interface PreProcessor {
}
