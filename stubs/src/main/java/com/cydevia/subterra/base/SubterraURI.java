// Stand-in for the platform's object URI type (com.cydevia.subterra.base), which cannot be had:
// an immutable URI string such as "subterra:data-service:objects:P1/{WorkItem}WI-1".
package com.cydevia.subterra.base;

import java.net.URISyntaxException;

public final class SubterraURI {
    private static final String SCHEME = "subterra:";

    private final String uri;

    private SubterraURI(String uri) {
        this.uri = uri;
    }

    /** Checks only the scheme: object ids hold characters, such as '}', that java.net.URI refuses. */
    public static SubterraURI getSubterraURI(String uri) throws URISyntaxException {
        if (uri == null || !uri.startsWith(SCHEME) || uri.length() == SCHEME.length()) {
            throw new URISyntaxException(String.valueOf(uri), "not a subterra URI");
        }
        return new SubterraURI(uri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubterraURI && uri.equals(((SubterraURI) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
