// Stand-in for the fact-base library (not served by any registry): adds facts to a trend fact base.
package com.cydevia.qcentre.factbase.tools;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;

public class SimpleTrendFactBaseProcessor {

	/**
	 * Puts each fact's value into the trend element of the same id, under the tag of the fact's
	 * fact base. A missing trend element is made, with the fact's properties, under an imported
	 * copy of the fact's parent.
	 */
	public static void updateTrend(IFactElement[] facts, IFactBase trendFactBase) {
		for (IFactElement fact : facts) {
			ITrendValueFactElement trend = (ITrendValueFactElement) trendFactBase.findElement(fact.getId());
			if (trend == null) {
				IBaseElement parent = trendFactBase.importElement(fact.getParent(), false);
				trend = FactBaseFactory.getInstance().createTrendValueFactElement(fact.getId(), fact.getProvider(),
						fact.getType(), fact.getTag(), parent);
				trend.addProperties(fact.getProperties());
			}
			trend.merge((IValueFactElement) fact);
		}
	}
}
