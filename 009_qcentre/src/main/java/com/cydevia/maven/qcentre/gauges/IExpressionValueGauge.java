package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.qcentre.factbase.IFactBase;

import java.util.Collection;

/**
 * Expression gauge calculates results based on a fact base.<br>
 * XML:
<pre>
  &lt;values&gt;
    &lt;value type=&quot;key&quot; id=&quot;drools.object.id&quot;/&gt;
  &lt;/values&gt;
  &lt;expression&gt;{VALUE1i[0]}.attribute == {VALUE1i[1]}.attribute or {VALUE1i[0]}.aattribute&lt;/expression&gt;
</pre>
 */
public interface IExpressionValueGauge extends IValueGauge {

	/**
	 * Gets value of the gauge.
	 * @param factBase data source
	 */
	Object gaugeValue(IFactBase factBase) throws MetricsException;

	/**
	 * Unlike path and project gauges, this metadata does not depend on a location or project.
	 */
	IValueMetaData getValueMetaData();
	
	/**
	 * Raw collection; the element type is not fixed by this interface.
	 */
	Collection getChildren();
}
