package com.fenvolin.qualator.buyer.login;

public interface Authorize {
}
