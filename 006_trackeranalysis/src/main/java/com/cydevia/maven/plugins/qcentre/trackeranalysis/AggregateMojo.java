/*
 * Builds the work-item fact base for a project group by assembling the group's own facts and then
 * folding in the stored fact bases of its contained projects and groups, then stores it and
 * refreshes its trend. A caching web-service client and an SVN repository session are opened once,
 * shared by the project service and the assembler, and closed in finally. aggregate sums child
 * facts into the group, marking its clones "aggregated" so later children add to them.
 * increaseWeight counts the contributions per id, and normalize divides the values under the
 * group's Total by those counts, turning sums into means.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.impl.FactBaseVisitor;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;
import com.cydevia.qcentre.factbase.tools.SimpleFactBaseAggregator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Goal to aggregate scores on project group pages. 
 * @goal aggregate
 */
public class AggregateMojo extends AbstractMojo {

    /**
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * @parameter expression="${session}"
     * @required
     * @readonly
     */
    private MavenSession session;

    @SuppressWarnings("nls")
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());
        MeasureTime totalTimer = new MeasureTime();
        Log log = getLog();

        log.info("trackeranalysis:aggregate execute on:" + project.getGroupId() + "." + project.getArtifactId());

        // Both start as null so the finally block closes only what was actually opened, even when
        // an early step throws.
        WSClientHelper.IWSClient wsClient = null;
        SVNRepository svnRepository = null;
        try {
            wsClient = WSClientHelper.createCachingWSClient(session, true);
            ProjectWebService projectWebService = wsClient.getProjectService();

            svnRepository = SVNClientHelper.getSVNRepository(session);
            QCentreStartup.init(session);
            // Only project-group artifacts are processed; the early return still runs the finally
            // block, so the client and repository are closed.
            if (!ReportsRepository.isProjectGroupArtifact(session, project.getGroupId(), project.getArtifactId())) {
                getLog().info("trackeranalysis:aggregate does nothing on project level");
                return;
            }
            ProjectGroup group = projectWebService.getProjectGroup(ReportsRepository.getGroupEntityURI(session,
                    project.getGroupId(), project.getArtifactId()));
            // The normalized group id is the key the fact base is assembled and stored under, and
            // it is the same id form used for contained groups below.
            String pgId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(group.getUri());

            WorkItemStatisticsPGFactBaseAssembler assembler = new WorkItemStatisticsPGFactBaseAssembler(log,
                    session, wsClient, svnRepository);
            IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();
            IFactBase factbase = assembler.assemble(IWorkItemsAnalysisConstants.FACTBASE_ID, pgId,
                    DateTagUtils.todayTag());
            // The stored facts of the contained projects and groups are folded into the group's,
            // each one's Total also kept as an entity; the folded Total and each score category
            // under it become their means, without the url that points at a single project.
            Map weights = new HashMap();
            // Projects contribute their plain id while groups contribute the normalized id from
            // their URI, matching how each kind's fact base was keyed when it was stored.
            List<String> childIds = new ArrayList<String>();
            for (Project child : projectWebService.getContainedProjects(group.getUri()))
                childIds.add(child.getId());
            for (ProjectGroup child : projectWebService.getContainedGroups(group.getUri()))
                childIds.add(WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(child.getUri()));
            for (String childId : childIds) {
                IFactBase childFactbase = factBaseRepository.loadFactBase(IWorkItemsAnalysisConstants.FACTBASE_ID, childId, null, false);
                // A child with no stored fact base or no Total element is skipped entirely, so it
                // adds no values and no weight and does not dilute the means.
                IBaseElement childTotal = childFactbase == null ? null : childFactbase.findElement("Total");
                if (childTotal == null)
                    continue;
                // The child's Total is imported as an entity under the group's root, so each
                // child's own Total is kept alongside the folded Total.
                SimpleFactBaseAggregator.importEntity(childTotal, factbase.getRootElement());
                for (IFactElement fact : childFactbase.listFacts())
                    aggregate(fact, factbase, weights);
                // The first child to bring a category clones it under the group's Total with
                // weight 1; each later child adds its value and raises the weight. For example,
                // Planning values 0.8 and 0.6 sum to 1.4 with weight 2.
                for (IBaseElement category : childTotal.getChildren()) {
                    IBaseElement toCategory = factbase.findElement(category.getId());
                    if (toCategory == null)
                        category.clone(factbase.findElement("Total"), null, false).removeProperty("url");
                    else
                        ((IValueFactElement) toCategory).setValue(new Double(getValue(toCategory) + getValue(category)));
                    increaseWeight(category.getId(), weights);
                }
            }
            // Normalizing runs only after every child is folded in, because the weights must hold
            // final counts; continuing the example, 1.4 / 2 gives 0.7.
            if (factbase.findElement("Total") instanceof IValueFactElement)
                normalize((IValueFactElement) factbase.findElement("Total"), weights);
            // The result is stored before the trend update, which reads the same fact base.
            factBaseRepository.storeFactBase(factbase, false /* tag */, false /* snapshot */);
            WorkItemStatisticsTrendProcessor.updateTrend(factbase);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        } finally {
            if (wsClient != null) {
                try {
                    wsClient.close();
                } catch (Exception e) {
                    getLog().error(e.getLocalizedMessage(), e);
                }
            }

            if (svnRepository != null) {
                svnRepository.closeSession();
            }
        }

        log.info("trackeranalysis:aggregate finished " + totalTimer);
    }

    /**
     * Weights are contribution counts kept as Doubles: the first call for an id stores 1.0 and
     * each later call adds 1.
     */
    @SuppressWarnings("unchecked")
    private void increaseWeight(String id, Map weightMap) {
        Double weight = (Double) weightMap.get(id);
        double w = 1;
        if (weight != null)
            w += weight.doubleValue();
        weightMap.put(id, new Double(w));
    }

    /**
     * A fact missing from the group is cloned under the root, flagged "aggregated", stripped of
     * "kind" and given weight 1. A fact present but not flagged was produced by the group's own
     * assembly and is left untouched. A flagged value fact gets the child's value added and its
     * weight raised. A flagged non-value fact keeps only the first child's copy.
     */
    private void aggregate(IBaseElement fact, IFactBase toFactBase, Map weightMap) {
        IBaseElement toFact = toFactBase.findElement(fact.getId());
        if (toFact == null) {
            toFact = fact.clone(toFactBase.getRootElement(), null, false);
            toFact.setProperty("aggregated", "true"); //$NON-NLS-2$
            toFact.removeProperty("kind"); //$NON-NLS-1$
            increaseWeight(toFact.getId(), weightMap);
            return;
        }
        if (!"true".equals(toFact.getPropertyValue("aggregated"))) { //$NON-NLS-2$
            return;
        }
        if (toFact instanceof IValueFactElement) {
            IValueFactElement vToFact = (IValueFactElement) toFact;
            double old = getValue(toFact);
            double current = getValue(fact);
            vToFact.setValue(new Double(old + current));
            increaseWeight(toFact.getId(), weightMap);
        }

    }

    /**
     * Non-value elements and values that are not Numbers count as 0, so they neither raise nor
     * break a sum.
     */
    private double getValue(IBaseElement fact) {
        if (fact instanceof IValueFactElement) {
            IValueFactElement current = (IValueFactElement) fact;
            Object currentVal = current.getValue();
            if (currentVal instanceof Number) {
                return ((Number) currentVal).doubleValue();
            }
        }
        return 0;
    }

    /**
     * Visits the elements reached from the Total, dividing each positive numeric value by its id's
     * weight. Zero or negative values, and ids with no recorded weight, keep their summed value.
     */
    @SuppressWarnings("unchecked")
    private void normalize(final IValueFactElement total, final Map weights) {
        total.accept(new FactBaseVisitor() {
            @Override
            public boolean visit(IFactElement element) {
                if (element instanceof IValueFactElement) {
                    IValueFactElement valEl = (IValueFactElement) element;
                    double val = getValue(valEl);
                    if (val > 0) {
                        Double weight = (Double) weights.get(valEl.getId());
                        if (weight != null) {
                            valEl.setValue(new Double(val / weight.doubleValue()));
                        }
                    }
                }
                // Traversal control is left to the base visitor's return value.
                return super.visit(element);
            }
        });

    }

}
