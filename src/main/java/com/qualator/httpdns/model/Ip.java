package com.qualator.httpdns.model;

/**
 * One address of a resolved domain.
 */
public class Ip {
    public String ip;

    public Ip() {
    }

    public Ip(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return ip;
    }
}
