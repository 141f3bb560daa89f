/*
 * Extends the gauge context with a revision range, given as previous and current revision strings,
 * and with the URIs of changed work items, whose lookup may fail with a MetricsException.
 */
package com.cydevia.maven.qcentre.gauges.workitems;

import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.subterra.base.SubterraURI;

import java.util.Collection;

public interface IWorkItemsGaugeContext extends IGaugeContext {
    public String getPreviousRevision();

    public String getCurrentRevision();
    
    public Collection<SubterraURI> getChangedWorkItemUris() throws MetricsException; 
}
