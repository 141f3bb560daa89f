/*
 * Describes a practice that reports a description, a value string and notes.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.List;

public interface IPractice {
    public String getDescription();

    public String getValue();

    public List getNotes();
}
