// Stand-in for the Facebook SDK: the answer of a Graph request, as its JSON text (null on error).
package com.facebook;

public final class GraphResponse {

    private final String raw;

    GraphResponse(String raw) {
        this.raw = raw;
    }

    public String getRawResponse() {
        return raw;
    }
}
