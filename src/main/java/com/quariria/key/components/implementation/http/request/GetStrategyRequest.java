/*
 * Carries only the address from which the analytics strategy is fetched, fixed at construction.
 */
package com.quariria.key.components.implementation.http.request;

/** The analytics strategy's address. */
public class GetStrategyRequest {
    private final String url;

    public GetStrategyRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
