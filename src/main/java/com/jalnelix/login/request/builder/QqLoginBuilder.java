package com.jalnelix.login.request.builder;

public class QqLoginBuilder {
}
