// Stand-in for the platform's context id (com.cydevia.subterra.base), which cannot be had: the
// context, such as a project, that an object id lives in.
package com.cydevia.subterra.base.data.identification;

public interface IContextId {
    String getContextName();
}
