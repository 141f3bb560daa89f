package com.cydevia.maven.qcentre.gauges;

/**
 * Value gauges allow to calculate one value for specific object.<br>
 * All gauges (i.e. sensors) have the same structure:
<pre>
 &lt;value type=&quot;type&quot; key=&quot;key&quot;&gt;
   &lt;metadata label=&quot;Label&quot; description=&quot;Description.&quot;/&gt;
   ...
 &lt;/value&gt;
</pre>
 * where:<br>
 * gauge type (type) is unique per gauge 
 * specific for gauge type configuration<br>
 * key (key) is for gauge's result.
 * <br>
 * For project parameters {@link IProjectValueGauge} is more proper.
 */
public interface IValueGauge {

	/**
	 * Should match the category reported by the creator of this gauge type.
	 */
	String getCategory();

	/**
	 * Key under which the gauge's result is stored, taken from the value tag.
	 */
	String getKey();
}
