// Stand-in for the platform's repository location (com.cydevia.subterra.base), which cannot be
// had: an optional repository name, a '/'-separated path and an optional revision (see Location).
package com.cydevia.subterra.base.location;

public interface ILocation {
    ILocation append(String relativePath);

    ILocation append(ILocation relative);

    /** Null when there is no component left to drop. */
    ILocation getParentLocation();

    String getLastComponent();

    /** The path alone: a leading '/' when absolute, no repository name and no revision. */
    String getLocationPath();

    int getComponentCount();

    String serialize();

    boolean containsRepositoryName();

    String getRepositoryName();

    /** The components after those of base, as a relative location; base must be a prefix. */
    ILocation getRelativeLocation(ILocation base);

    boolean hasRevision();

    String getRevision();
}
