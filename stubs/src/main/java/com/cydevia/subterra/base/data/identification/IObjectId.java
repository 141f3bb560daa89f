// Stand-in for the platform's object id (com.cydevia.subterra.base), which cannot be had: a context
// and a local id, written "context/{Prototype}name#revision" (see ObjectId).
package com.cydevia.subterra.base.data.identification;

public interface IObjectId {
    /** Null when the id has no context. */
    IContextId getContextId();

    ILocalId getLocalId();

    /** Returns a new object id; this one is unchanged. */
    IObjectId setLocalId(ILocalId localId);

    String toNormalizedString();

    String toPrototypeLessNormalizedString();
}
