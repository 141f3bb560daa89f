/*
 * Builds a work-item statistics fact base for a project group rather than a single project. It
 * resolves the group entity and its location, and reads the revision kept in the group's previous
 * "workitems-data" fact base. It then runs four fixed gauges against the group location: all
 * items, resolved and unresolved, items by project, and items by entity. Unlike the project
 * assembler it reads no configuration file and computes no scores. The work runs inside a
 * web-service transaction that the finally block ends on success and on failure.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.session.SessionWebService;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.GaugeEval;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.IntGaugeCreator;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.ItemsByEntityGauge;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.ItemsByProjectGauge;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.ItemsResolvedUnresolvedGauge;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.Messages;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.WorkItemsGaugeContext;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.assemble.IFactBaseAssembler;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.Log;
import org.tmatesoft.svn.core.io.SVNRepository;

public class WorkItemStatisticsPGFactBaseAssembler implements IFactBaseAssembler {
    private FactBaseFactory factory = FactBaseFactory.getInstance();
    private Log logger;
    
    /**
     * Replaced on every assemble call with an evaluator built from that call's gauge context.
     */
    private GaugeEval gaugeEval;
    private final SessionWebService sessionWebService;
    private final ProjectWebService projectWebService;
    private final MavenSession session;
    private final WSClientHelper.IWSClient wsClient;
    private final SVNRepository repository;

    public WorkItemStatisticsPGFactBaseAssembler(Log logger, 
            MavenSession session, WSClientHelper.IWSClient client, SVNRepository repository) throws ServiceException {
        this.logger = logger;
        this.session = session;
        this.wsClient = client;
        this.repository = repository;
        this.sessionWebService = client.getSessionService();
       this.projectWebService = client.getProjectService();
        
    }    

    public IFactBase assemble(String id, String pgroup, String tag) {
        try {
            sessionWebService.beginTransaction();
            
            // The cast requires the entity resolved for this artifact id to be a ProjectGroup, and
            // its serialized location becomes the location every gauge below runs against.
            ProjectGroup entity = (ProjectGroup) ReportUtils.getGroupEntityForFactbaseArtifactId(wsClient, session, pgroup);
            ILocation location = Location.deserializeLocation(entity.getLocation());
            
            // Looked up by the group's artifact id. Any exception, including a missing fact base,
            // leaves the revision null.
            String revision = null; 
            try {
            IFactBase oldFB=FactBaseRepository.getFactBaseRepository().loadFactBase("workitems-data",pgroup,null, false);            	
            revision = (String) oldFB.getRootElement().getPropertyValue("revision");           
            }
        	catch (Exception e) {}
            
            WorkItemsGaugeContext workItemsGaugeContext = new WorkItemsGaugeContext(repository, wsClient, revision, location);
            gaugeEval=new GaugeEval("WorkItemsAnalysis", workItemsGaugeContext, logger, session, repository, wsClient);
            
            IFactBase factBase = factory.createFactBase(id, pgroup, tag);
            // The group's name becomes the root label here; the project assembler sets no label.
            factBase.getRootElement().setProperty("label", entity.getName());
            // No separator is added after "group", so the separator comes from the location path
            // itself.
            factBase.getRootElement().setProperty("scope", "group" + location.getLocationPath());
            factBase.getRootElement().setProperty("revision", workItemsGaugeContext.getCurrentRevision());
            
            // Predefined ALL metric over all work items
        	String allLabel = Messages.getInstance().getMetricLabel("ALL");
            // The gauges run in sequence into the same fact base. An exception from any one of
            // them stops those after it and propagates out of assemble.
            gaugeEval.runGauge(new IntGaugeCreator(wsClient).createGauge("ALL", allLabel, "*:*"), location, factBase, true);
            // Resolved and unresolved work items
            gaugeEval.runGauge(new ItemsResolvedUnresolvedGauge(wsClient), location, factBase, true);
            // Items by project
            gaugeEval.runGauge(new ItemsByProjectGauge(wsClient), location, factBase, true);
            // Items by entity
            gaugeEval.runGauge(new ItemsByEntityGauge(wsClient), location, factBase, true);
            
            return factBase;
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, and checked ones are wrapped in a
            // RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // Any failure while ending the transaction is swallowed, so it cannot replace the
                // returned fact base or the exception already in flight.
                sessionWebService.endTransaction(false);
            } catch (Exception e) {
            }
        }
    }

}
