/*
 * Immutable pair of a stream URI and a clip id that implements Serializable.
 */
package com.talbetix.mobile.android.engine.entities;

import java.io.Serializable;

public class Stream implements Serializable {

    private final String uri;
    private final String clip_id;

    public Stream(String uri, String clip_id) {
        this.uri = uri;
        this.clip_id = clip_id;
    }

    public String getUri() {
        return uri;
    }

    public String getClipId() {
        return clip_id;
    }

    public String getName() {
        return null;
    }

    /**
     * Equality and hashCode use only the URI, so two streams with the same URI and different clip
     * ids are equal and match in sets and maps.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof Stream)) {
            return false;
        } else {
            return this.uri.equals(((Stream) other).uri);
        }
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

}
