/*
 * Stand-in for the platform's entity cache settings: scope, time to live in minutes, memory
 * preference.
 */
package com.pb.spectrum.metadata.integration.api.model.cache;

public class EntityCacheConfiguration {

    private final String scope;
    private final long ttl;
    private final boolean prefersMemory;

    public EntityCacheConfiguration(String scope, long ttl, boolean prefersMemory) {
        this.scope = scope;
        this.ttl = ttl;
        this.prefersMemory = prefersMemory;
    }

    public String getScope() {
        return scope;
    }

    public long getTtl() {
        return ttl;
    }

    public boolean isPrefersMemory() {
        return prefersMemory;
    }
}
