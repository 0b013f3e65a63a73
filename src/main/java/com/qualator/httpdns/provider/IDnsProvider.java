package com.qualator.httpdns.provider;

import com.qualator.httpdns.model.Domain;

import java.util.List;

/**
 * Asks the HTTP DNS server for a host's addresses; null when it could not.
 */
public interface IDnsProvider {
    List<Domain> requestDns(String host);

    int getErrorCount();
}
