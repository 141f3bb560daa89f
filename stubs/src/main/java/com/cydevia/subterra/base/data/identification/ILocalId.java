// Stand-in for the platform's local id (com.cydevia.subterra.base), which cannot be had: an
// object's prototype, name and optional revision within its context.
package com.cydevia.subterra.base.data.identification;

public interface ILocalId {
    /** Null when the id carries no prototype. */
    String getPrototypeName();

    String getObjectName();

    /** Null when the id names no revision. */
    String getRevision();

    /** Returns a new local id; this one is unchanged. */
    ILocalId setRevision(String revision);
}
