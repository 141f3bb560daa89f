package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;

import org.w3c.dom.Element;

/**
 * Creates expression gauge.<br>
 * XML:
<pre>
 &lt;value type=&quot;expression&quot; key=&quot;key&quot;&gt;
   &lt;metadata label=&quot;Label&quot; description=&quot;Description.&quot;/&gt;
   &lt;values&gt;
   ...
   &lt;/values&gt;
   &lt;expression&gt;gaugeExpressionJavaScript*&lt;/expression&gt;
   &lt;score category=&quot;category.name.key&quot;&gt;scoringJavaScriptExpression&lt;/score&gt;
 &lt;/value&gt;
</pre>
 * Where gaugeExpressionJavaScript* is expression in JavaScript.
 */
public interface IExpressionValueGaugeCreator extends IValueGaugeCreator {

	/**
	 * Narrows the creator's result to an expression gauge built from the value element shown
	 * above.
	 */
	IExpressionValueGauge createGauge(Element element) throws MetricsException;
}
