package com.cydevia.maven.qcentre.gauges.values;

/**
 * Gauge metadata allow to return two properties of the gauge:
 * <ul>
 * <li>gauge label describing the gauge value</li>
 * <li>short gauge description describing what does the value represents</li>
 * </ul>
 * This information is provided in XML description of the gauge:
 <pre>
 &lt;value type=&quot;type&quot; key=&quot;key&quot;&gt;
   &lt;metadata label=&quot;Label&quot; description=&quot;Description&quot;/&gt;
   ...
 &lt;/value&gt;
</pre>. 
 */
public interface IValueMetaData {
	
	/**
	 * Metadata for value.
	 * @return label describing gauge value
	 */
	String getLabel();
	
	/**
	 * Metadata for value.
	 * @return short description of the gauge delivering the value
	 */
	String getDescription();
}
