package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.tools.SimpleTrendFactBaseProcessor;

import java.io.IOException;

public class WorkItemStatisticsTrendProcessor {
	/**
	 * Appends the trendable facts of a statistics fact base to the "workitems-trend-data" fact
	 * base for the same artifact, creating it when none is stored yet, then stores it. A stored
	 * trend that fails to load fails the update.
	 */
	public static IFactBase updateTrend(IFactBase workItemStatisticsFactBase){
		IFactBase trend = null;
		try {
			trend = FactBaseRepository.getFactBaseRepository().loadFactBase("workitems-trend-data", workItemStatisticsFactBase.getArtifactId(), null, false);
		} catch (IOException e) {
			// a trend that cannot be read is not replaced by a new one
			throw new RuntimeException(e);
		}

		if(trend==null){
			trend = FactBaseFactory.getInstance().createFactBase("workitems-trend-data", workItemStatisticsFactBase.getArtifactId(), "trend");
		}
		IFactElement[] facts = workItemStatisticsFactBase.getRootElement().listFacts();
		for(int i=0;i<facts.length;i++){
			IFactElement factElement = facts[i];
			// A missing property counts as "false", so only the exact value "true" is tracked.
			if(factElement.getPropertyValue("trendable","false").equals("true")){
				// A leaf fact is tracked itself. Otherwise its direct child facts are tracked
				// instead.
				if(factElement.getChildren().length==0){
					SimpleTrendFactBaseProcessor.updateTrend(new IFactElement[]{factElement}, trend);
				}else{
					SimpleTrendFactBaseProcessor.updateTrend(factElement.listFacts(), trend);
				}
			}
		}
		try {
			FactBaseRepository.getFactBaseRepository().storeFactBase(trend, false, false);
		} catch (IOException e) {
			// A store failure is wrapped so callers need not handle IOException.
			throw new RuntimeException(e);
		}
		return trend;
	}
}
