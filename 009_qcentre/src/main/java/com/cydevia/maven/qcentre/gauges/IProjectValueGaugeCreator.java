package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;

import org.w3c.dom.Element;

/**
 * Creates project gauge from XML.<br>
 * XML:
<pre>
 &lt;value type=&quot;project&quot; key=&quot;key&quot;&gt;
   &lt;metadata label=&quot;Label&quot; description=&quot;Description.&quot;/&gt;
   &lt;engineBaseWorkItemType&gt;gaugeExpressionInLDT*&lt;/engineBaseWorkItemType&gt;
   ...
 &lt;/value&gt;
</pre>
 * Where gaugeExpressionInLDT* is engine base work item type.
 */
public interface IProjectValueGaugeCreator extends IValueGaugeCreator {

	/**
	 * Created project gauge from XML
	 * @param element xml just inside project tag
	 * @return created gauge
	 * @throws MetricsException
	 */
	IProjectValueGauge createGauge(Element element) throws MetricsException;
}
