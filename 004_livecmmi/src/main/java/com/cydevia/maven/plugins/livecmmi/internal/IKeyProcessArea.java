/*
 * Process-area contract: description, goal list and integer score.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.List;

public interface IKeyProcessArea {
    public String getDescription();
    
    public List getGoals();
    
    public int getValue();
}
