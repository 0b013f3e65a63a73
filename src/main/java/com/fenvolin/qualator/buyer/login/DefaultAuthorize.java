package com.fenvolin.qualator.buyer.login;

public class DefaultAuthorize {
}
