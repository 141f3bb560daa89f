/*
 * Holds the web service client that gauges reach through getWSClient, plus a context data map
 * created empty per instance and returned directly, so every caller shares and can modify the same
 * entries. No fact base repository is supplied, since getFactBaseRepository returns null.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;

import java.util.HashMap;
import java.util.Map;

public class GaugeContext implements IGaugeContext {
    private WSClientHelper.IWSClient wsClient;
    private Map contextData;

    public GaugeContext(WSClientHelper.IWSClient wsClient) {
        this.wsClient = wsClient;
        contextData = new HashMap();
    }

    public IFactBaseRepository getFactBaseRepository() {
        return null;
    }

    public Map getContextData() {
        return contextData;
    }

    public WSClientHelper.IWSClient getWSClient() {
        return wsClient;
    }
}
