package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;

import java.util.Map;

/**
 * Context available to gauges while they are evaluated.
 */
public interface IGaugeContext {

	/**
	 * @return FactBase repository 
	 */
	IFactBaseRepository getFactBaseRepository();

	/**
	 * Repository might cache some data (like released projects, bundles etc.) 
	 * to avoid recreates. 
	 * Pattern "Facade" - default is not to cache anything 
	 * and leave memory cleanup on poor GC.
	 * Pattern "Flyweight" - to cache objects here.
	 * @return map for storing objects.
	 */
	Map<Object, Object> getContextData();
	
	/**
	 * @return WS client 
	 */
	WSClientHelper.IWSClient getWSClient();
}
