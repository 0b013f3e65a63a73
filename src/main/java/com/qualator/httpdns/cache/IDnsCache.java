package com.qualator.httpdns.cache;

import com.qualator.httpdns.model.Domain;

import java.util.List;

/**
 * Where resolved domains are kept, by host.
 */
public interface IDnsCache {
    void clear();

    Domain get(String host);

    boolean containsKey(String host);

    List<Domain> getAll();

    void put(Domain domain);

    void remove(String host);
}
