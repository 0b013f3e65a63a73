package com.fenvolin.lib.im;

/**
 * Connection listener of a chat screen: the login adapter, overriding only the events it needs.
 */
public abstract class IMConnectionListener extends LoginListenerAdapter {
}
