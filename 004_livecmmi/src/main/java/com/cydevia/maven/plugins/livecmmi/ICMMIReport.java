package com.cydevia.maven.plugins.livecmmi;

import java.util.Date;
import java.util.List;

/**
 * It defines the API of the CMMIReport class.
 */
public interface ICMMIReport {

    public Date getCreationTime();
    
    public int getWorkItemsCount();

    public List getProcessAreas();
    
    /**
     * Overall percentage from 0 to 100, averaged over the process areas.
     */
    public int getValue();
}
