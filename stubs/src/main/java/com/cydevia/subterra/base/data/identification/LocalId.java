// Stand-in for the platform's local id (com.cydevia.subterra.base), which cannot be had. Written
// "{Prototype}name#revision"; the braces are left out when there is no prototype, and "#revision"
// when there is no revision.
package com.cydevia.subterra.base.data.identification;

public final class LocalId implements ILocalId {
    /** Gives the prototype of an object name read from a prototype-less string. */
    public interface IPrototypeResolver {
        String getPrototype(ILocalId containerId, String objectName, int parentLevel);
    }

    private final String prototype;
    private final String name;
    private final String revision;

    public LocalId(String prototype, String name, String revision) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("object name is empty");
        }
        this.prototype = prototype;
        this.name = name;
        this.revision = revision;
    }

    /** Parses "{Prototype}name#revision", "name#revision" or "name". */
    static LocalId parse(String s, IPrototypeResolver resolver) {
        String proto = null;
        if (s.startsWith("{")) {
            int close = s.indexOf('}');
            if (close < 0) {
                throw new IllegalArgumentException("no '}' in local id '" + s + "'");
            }
            proto = close > 1 ? s.substring(1, close) : null;
            s = s.substring(close + 1);
        }
        String rev = null;
        int hash = s.lastIndexOf('#');
        if (hash >= 0) {
            rev = s.substring(hash + 1);
            s = s.substring(0, hash);
        }
        if (resolver != null) {
            proto = resolver.getPrototype(null, s, 0);
        }
        return new LocalId(proto, s, rev);
    }

    public String getPrototypeName() {
        return prototype;
    }

    public String getObjectName() {
        return name;
    }

    public String getRevision() {
        return revision;
    }

    public ILocalId setRevision(String revision) {
        return new LocalId(prototype, name, revision);
    }

    String toString(boolean withPrototype) {
        return (withPrototype && prototype != null ? "{" + prototype + "}" : "") + name + (revision != null ? "#" + revision : "");
    }

    @Override
    public String toString() {
        return toString(true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalId && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
