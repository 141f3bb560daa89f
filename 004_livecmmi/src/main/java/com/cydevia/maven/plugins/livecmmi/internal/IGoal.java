/*
 * Goal contract: its practice list, description and integer score.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.List;

public interface IGoal {
    
    public List getPractices();

    public String getDescription();
    
    public int getValue();
}
