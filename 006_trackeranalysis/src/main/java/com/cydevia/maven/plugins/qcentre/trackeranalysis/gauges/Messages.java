/*
 * Loads workitem-metrics.properties on the first getInstance call and serves metric labels,
 * descriptions and value labels from it. When the resource is missing or fails to load, an error
 * is logged and an empty Properties is kept, so every lookup falls back to its default.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.core.util.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Messages {
	
	private static String PROPERTIES_RESOURCE = "workitem-metrics.properties";
	
	private static Messages instance;
	private Properties props;
	
	public static Messages getInstance() {
		if (instance == null) {
			
			InputStream is = null;
			Properties properties = new Properties();
			is = Messages.class.getResourceAsStream(PROPERTIES_RESOURCE);
			if (is != null) {
				try {
					properties.load(is);
				} catch (IOException e) {
					Logger.getLogger(Messages.class).error("Failed to load work item metrics properties from: " + PROPERTIES_RESOURCE);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {}
					}
				}
			} else {
				Logger.getLogger(Messages.class).error("Failed to load work item metrics properties - resource not found: " + PROPERTIES_RESOURCE);
			}
			// The instance is kept even after a failed load, so loading is attempted only once.
			instance = new Messages(properties);
		}
		return instance;
	}
	
	private Messages(Properties props) {
		this.props = props;
	}
	
	private String getMessage(String key, String defaultValue) {
		String value = props.getProperty(key);
		return (value != null) ? value : defaultValue;
	}
	
    
	public String getMetricLabel(String metricKey) {
		return getMessage("metric." + metricKey + ".label", metricKey);
	}
	
	public String getMetricDescription(String metricKey) {
		return getMessage("metric." + metricKey + ".description", null);
	}
	
	public String getMetricValueLabel(String metricKey, String valueKey) {
		// For example, ("items-traceability", "traceable") looks up
		// "metric.items-traceability.value.traceable.label" and falls back to "traceable".
		return getMessage("metric." + metricKey + ".value." + valueKey + ".label", valueKey);
	}
}
