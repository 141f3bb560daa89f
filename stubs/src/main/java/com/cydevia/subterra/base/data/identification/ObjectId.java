// Stand-in for the platform's object id (com.cydevia.subterra.base), which cannot be had. The
// normalized form is "context/{Prototype}name#revision", e.g. "P1/{WorkItem}WI-1" or, at revision
// 5, "P1/{WorkItem}WI-1#5"; an id without context starts at "{". The prototype-less form drops
// "{Prototype}", e.g. "P1/WI-1".
package com.cydevia.subterra.base.data.identification;

public final class ObjectId implements IObjectId {
    private static final class ContextId implements IContextId {
        private final String name;

        ContextId(String name) {
            this.name = name;
        }

        public String getContextName() {
            return name;
        }
    }

    private final String context;
    private final ILocalId localId;

    public ObjectId(String context, ILocalId localId) {
        this.context = context;
        this.localId = localId;
    }

    public static IObjectId getObjectIdFromString(String normalizedId) {
        return parse(normalizedId, null);
    }

    public static IObjectId getObjectIdFromPrototypeLessString(String s, LocalId.IPrototypeResolver resolver) {
        return parse(s, resolver);
    }

    private static IObjectId parse(String s, LocalId.IPrototypeResolver resolver) {
        int brace = s.indexOf('{');
        int slash = brace >= 0 ? s.lastIndexOf('/', brace) : s.indexOf('/');
        String context = slash > 0 ? s.substring(0, slash) : null;
        return new ObjectId(context, LocalId.parse(s.substring(slash + 1), resolver));
    }

    public IContextId getContextId() {
        return context == null ? null : new ContextId(context);
    }

    public ILocalId getLocalId() {
        return localId;
    }

    public IObjectId setLocalId(ILocalId localId) {
        return new ObjectId(context, localId);
    }

    private String toString(boolean withPrototype) {
        String local = localId instanceof LocalId ? ((LocalId) localId).toString(withPrototype)
                : new LocalId(localId.getPrototypeName(), localId.getObjectName(), localId.getRevision()).toString(withPrototype);
        return (context != null ? context + "/" : "") + local;
    }

    public String toNormalizedString() {
        return toString(true);
    }

    public String toPrototypeLessNormalizedString() {
        return toString(false);
    }

    @Override
    public String toString() {
        return toNormalizedString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectId && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
