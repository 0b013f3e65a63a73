package com.jalnelix.login.network.request;

public class RequestManager {
}
