package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;

import org.w3c.dom.Element;

/**
 * Creates path gauge from XML.<br>
 * XML:
<pre>
 &lt;value type=&quot;path&quot;&gt;
   &lt;metadata label=&quot;Label&quot; description=&quot;Description.&quot;/&gt;
   ...
 &lt;/value&gt;
</pre>
 */
public interface IPathValueGaugeCreator extends IValueGaugeCreator {

	/**
	 * Creates path gauge based on xml description
	 * @param element xml created based on description above (just inside value tag) 
	 * @return created gauge
	 * @throws MetricsException
	 */
	IPathValueGauge createGauge(Element element) throws MetricsException;
}
