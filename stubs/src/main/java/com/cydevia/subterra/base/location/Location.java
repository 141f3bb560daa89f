// Stand-in for the platform's repository location (com.cydevia.subterra.base), which cannot be had.
// Immutable. The serialized form is "repository:path@revision", where "repository:" and
// "@revision" are left out when absent, e.g. "/Groups/G1/P1/.cydevia/project.xml" or
// "default:/Groups/G1@12". A path is split on '/' and its empty components are dropped.
package com.cydevia.subterra.base.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Location implements ILocation {
    private final String repository;
    private final boolean absolute;
    private final List<String> components;
    private final String revision;

    private Location(String repository, boolean absolute, List<String> components, String revision) {
        this.repository = repository == null || repository.length() == 0 ? null : repository;
        this.absolute = absolute;
        this.components = components;
        this.revision = revision;
    }

    private static List<String> split(List<String> to, String path) {
        for (String c : path.split("/")) {
            if (c.length() > 0) {
                to.add(c);
            }
        }
        return to;
    }

    /** A plain path, with no repository name and no revision; null gives null. */
    public static ILocation getLocation(String path) {
        return getLocation(null, path, null);
    }

    public static ILocation getLocation(String repositoryName, String path, String revision) {
        return path == null ? null : new Location(repositoryName, path.startsWith("/"), split(new ArrayList<String>(), path), revision);
    }

    /** Reads what serialize() writes; a plain path gives a location without repository and revision. */
    public static ILocation deserializeLocation(String serialized) {
        if (serialized == null) {
            return null;
        }
        String repo = null;
        String rev = null;
        int colon = serialized.indexOf(':');
        if (colon >= 0 && serialized.lastIndexOf('/', colon) < 0) {
            repo = serialized.substring(0, colon);
            serialized = serialized.substring(colon + 1);
        }
        int at = serialized.lastIndexOf('@');
        if (at >= 0) {
            rev = serialized.substring(at + 1);
            serialized = serialized.substring(0, at);
        }
        return getLocation(repo, serialized, rev);
    }

    public ILocation append(String relativePath) {
        return new Location(repository, absolute, split(new ArrayList<String>(components), relativePath), revision);
    }

    public ILocation append(ILocation relative) {
        return append(relative.getLocationPath());
    }

    public ILocation getParentLocation() {
        return components.isEmpty() ? null : new Location(repository, absolute, components.subList(0, components.size() - 1), revision);
    }

    public String getLastComponent() {
        return components.isEmpty() ? null : components.get(components.size() - 1);
    }

    public String getLocationPath() {
        StringBuilder b = new StringBuilder();
        for (String c : components) {
            b.append(b.length() > 0 || absolute ? "/" : "").append(c);
        }
        return b.length() == 0 && absolute ? "/" : b.toString();
    }

    public int getComponentCount() {
        return components.size();
    }

    public String serialize() {
        return (repository != null ? repository + ":" : "") + getLocationPath() + (revision != null ? "@" + revision : "");
    }

    public boolean containsRepositoryName() {
        return repository != null;
    }

    public String getRepositoryName() {
        return repository;
    }

    public ILocation getRelativeLocation(ILocation base) {
        List<String> prefix = split(new ArrayList<String>(), base.getLocationPath());
        if (prefix.size() > components.size() || !components.subList(0, prefix.size()).equals(prefix)) {
            throw new IllegalArgumentException("'" + base + "' is not a prefix of '" + this + "'");
        }
        return new Location(null, false, new ArrayList<String>(components.subList(prefix.size(), components.size())), null);
    }

    public boolean hasRevision() {
        return revision != null;
    }

    public String getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        return serialize();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location l = (Location) o;
        return absolute == l.absolute && components.equals(l.components) && Objects.equals(repository, l.repository) && Objects.equals(revision, l.revision);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository, absolute, components, revision);
    }
}
