/*
 * Builds a work-item statistics fact base for one project. It reads the revision kept in the
 * previous "workitems-data" fact base and runs the gauges named in the project's
 * workitem-metrics.xml against a context for that revision and the project location. It then rolls
 * every fact's "score" property into one score element per category, under a "Total" element.
 * Scores are summed per category by addScore, divided by their count in normalize, then averaged
 * across categories in computeTotal. Everything runs inside one web-service transaction that the
 * finally block ends on success and on failure.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.alm.ws.client.session.SessionWebService;
import com.cydevia.maven.builder.RepositoryConfigHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.GaugeEval;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.WorkItemsGaugeContext;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IExpressionValueGauge;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.IValueGauge;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.assemble.IFactBaseAssembler;
import com.cydevia.qcentre.factbase.impl.FactBaseVisitor;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.subterra.base.location.ILocation;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.Log;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Document;

public class WorkItemStatisticsFactBaseAssembler implements IFactBaseAssembler {
	private FactBaseFactory factory = FactBaseFactory.getInstance();
	private Log logger;
	
	/**
	 * Replaced on every assemble call with an evaluator built from that call's gauge context.
	 */
	private GaugeEval gaugeEval;
	private final SessionWebService sessionWebService;
	private final MavenSession session;
	private final WSClientHelper.IWSClient wsClient;
	private final SVNRepository repository;

	public WorkItemStatisticsFactBaseAssembler(Log logger, 
			MavenSession session, WSClientHelper.IWSClient wsClient, SVNRepository repository) throws ServiceException {
		this.logger = logger;
		this.session = session;
		this.wsClient = wsClient;
		this.repository = repository;
		this.sessionWebService = wsClient.getSessionService();
	}    

	public IFactBase assemble(String id, String artifactId, String tag) {
		try {
			sessionWebService.beginTransaction();

			ILocation location = WSClientHelper.getProjectLocation(wsClient, artifactId);

			String revision = null;
			try {
				// The null check covers a first run with nothing stored, and a read failure is
				// swallowed, so either case leaves revision null and assembly goes on.
				IFactBase oldFB = FactBaseRepository.getFactBaseRepository().loadFactBase("workitems-data", artifactId, null, false);
				if (oldFB != null) {
					revision = (String) oldFB.getRootElement().getPropertyValue("revision");
				}
			} catch (IOException e) {}

			WorkItemsGaugeContext workItemsGaugeContext = new WorkItemsGaugeContext(repository, wsClient, revision, location);
			gaugeEval = new GaugeEval("WorkItemsAnalysis", workItemsGaugeContext, logger, session, repository, wsClient);

			IFactBase factBase = factory.createFactBase(id, artifactId, tag);
			factBase.getRootElement().setProperty("scope", "project/" + artifactId);
			// The revision written here is what a later call reads back, once this fact base is
			// stored as "workitems-data" for the same artifact.
			factBase.getRootElement().setProperty("revision", workItemsGaugeContext.getCurrentRevision());

			Document doc = RepositoryConfigHelper.readConfiguration(session, repository, wsClient, ProjectUtils.getProject(wsClient, artifactId), ".cydevia/reports/workitem-metrics.xml", true);

			// With no configuration document no gauges run, and the scoring below works on a fact
			// base without gauge facts.
			if (doc != null) {
				try {

					Collection gauges = gaugeEval.getGauges(doc);

					// Gauges are dispatched by kind: project gauges get the artifact id, path
					// gauges get the project location, and expression gauges get the root element.
					// A gauge of any other kind is skipped without a message.
					for (Iterator iter = gauges.iterator(); iter.hasNext();) {
						IValueGauge gauge = (IValueGauge) iter.next();
						if (gauge instanceof IProjectValueGauge) {
							IProjectValueGauge projectValueGauge = (IProjectValueGauge) gauge;
							gaugeEval.runGauge(projectValueGauge, artifactId, factBase, true);
						} else if (gauge instanceof IPathValueGauge) {
							IPathValueGauge pathValueGauge = (IPathValueGauge) gauge;
							gaugeEval.runGauge(pathValueGauge, location, factBase, true);
						} else if (gauge instanceof IExpressionValueGauge) {
							IExpressionValueGauge aggregatedValueGauge = (IExpressionValueGauge) gauge;
							gaugeEval.runGauge(aggregatedValueGauge, factBase.getRootElement(), true);
						}
					}
				} catch (MetricsException e) {
					// A MetricsException stops the remaining gauges but is only logged, so scoring
					// still runs over the facts produced so far.
					logger.error(e.getLocalizedMessage(), e);
				}
			}

			// scores maps each score-category to its element, and weights maps an element id to
			// the number of non-NaN scores added to it.
			final Map scores = new HashMap();
			final Map weights = new HashMap();
			final IValueFactElement totalEl = factory.createValueFactElement("Total", "WorkItemsAnalysis", "Total", factBase.getTag(), factBase.getRootElement());

			factBase.getRootElement().accept(new FactBaseVisitor() {
				@Override
				public boolean visit(IFactElement factElement) {
					// Only facts that carry a score property contribute. Facts without one are
					// still descended into through super.visit.
					Number score = (Number)factElement.getPropertyValue("score");
					if(score!=null){
						String category = (String)factElement.getPropertyValue("score-category");
						String scoreKey = category;
						IValueFactElement scoreEl = (IValueFactElement) scores.get(scoreKey);
						if(scoreEl==null){
							scoreEl = factory.createValueFactElement(category, "WorkItemsAnalysis", category + "-SCORE", factElement.getTag(), totalEl);
							scoreEl.setProperty("url", "/cydevia/#/project/" + scoreEl.getFactBase().getArtifactId() + "/quality/workitems_quality?target=" + category);
							scoreEl.setProperty("label", category);
							// Starting at NaN keeps a category whose scores are all NaN at NaN,
							// and computeTotal leaves such a category out of the average.
							scoreEl.setValue(new Double(Double.NaN));
							scores.put(scoreKey, scoreEl);
						}
						addScore(score, scoreEl, weights);
					}
					return super.visit(factElement);
				}
			});
			// normalize must run before computeTotal so the total averages per-category means, not
			// sums. For example, scores 4 and 6 give a sum of 10 with weight 2, which becomes 5.
			normalize(totalEl, weights);
			computeTotal(totalEl);

			return factBase;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Any failure while ending the transaction is swallowed, so it cannot replace the
				// returned fact base or the exception already in flight.
				sessionWebService.endTransaction(false);
			} catch (Exception e) {}
		}
	}

	/**
	 * The count is stored as a Double and starts at 1 for an id it has not seen before.
	 */
	private void increaseWeight(String id, Map weights) {
		Double weight = (Double) weights.get(id);
		double newWeight = 1;
		if (weight != null) {
			newWeight += weight;
		}
		weights.put(id, new Double(newWeight));
	}

	/**
	 * A NaN score returns early without raising the weight, so it does not dilute the mean. A NaN
	 * running sum (the initial value) counts as 0 before the first addition.
	 */
	private void addScore(Number value, IBaseElement to, Map weights) {
		IValueFactElement valueToElement = (IValueFactElement) to;

		double sum = getValue(to);
		double val = value.doubleValue();
		if(Double.isNaN(val)){
			return;
		}
		if(Double.isNaN(sum)){
			sum= 0;
		}
		valueToElement.setValue(new Double(sum + val));
		increaseWeight(to.getId(), weights);
	}

	/**
	 * Non-value elements and non-numeric values read as NaN, which every caller treats as "no
	 * value".
	 */
	private double getValue(IBaseElement element){
		if(element instanceof IValueFactElement){
			IValueFactElement valueFactElement = (IValueFactElement) element;
			Object value = valueFactElement.getValue();
			return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
		}
		return Double.NaN;
	}
	
	private void normalize(IValueFactElement total, final Map weights){
		total.accept(new FactBaseVisitor(){
			public boolean visit(IFactElement factElement) {
				if (factElement instanceof IValueFactElement) {
					IValueFactElement valueEl = (IValueFactElement) factElement;
					double val = getValue(valueEl);
					// Only positive values are divided. Zero, negative and NaN values, and
					// elements with no weight entry, keep their value unchanged.
					if (val > 0) {
						Double weight = (Double) weights.get(valueEl.getId());
						if (weight != null) {
							valueEl.setValue(new Double(val / weight.doubleValue()));
						}
					}
				}
				return super.visit(factElement);
			}
		});
	}
	/**
	 * Averages the children whose value is a number other than NaN. For example, children 5, 7 and
	 * NaN give (5+7)/2 = 6. If no child has such a value, 0.0/0 sets the total to NaN without
	 * throwing.
	 */
	private void computeTotal(IValueFactElement total){
		IBaseElement[] children = total.getChildren();
		int count = 0;
		double totalValue = 0;
		for(int i=0;i<children.length;i++){
			IBaseElement element = children[i];
			double val = getValue(element);
			if(!Double.isNaN(val)){
				count++;
				totalValue+=val;
			}
		}
		total.setValue(new Double(totalValue / count));
	}
}
