/*
 * Builds a group-level score fact base by merging the stored score-check results of every
 * contained project and subgroup, then builds a combined test-coverage fact base and trend.
 * execute resolves the group through the project web service and copies each child's Total tree
 * under the new root. It then folds each copy into one shared Total element through the recursive
 * aggregate, which accumulates weighted sums and records per-id weights in a map. normalize
 * divides those sums by the weights and sets Total to the mean of its sections. aggregateTests
 * runs only after the score fact base is stored, and the web service client is closed on every
 * path, including the early return.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreModel;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.IStructureElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.impl.FactBaseVisitor;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;
import com.cydevia.qcentre.factbase.tools.SimpleFactBaseAggregator;
import com.cydevia.subterra.base.location.Location;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * @goal aggregate
 * @requiresDependencyResolution runtime
 */
public class AggregateMojo extends AbstractMojo {
    /**
     * @parameter expression="${project}"
     * @required
     */
    private MavenProject project;

    /**
     * @parameter expression="${session}"
     * @required
     */
    private MavenSession session;
    
    /** web service project instance */
    private ProjectWebService projectWebService = null;
    
    /**
     * Fact base type read for each child, equal to the type under which the group result is
     * created and stored, so a parent group's run finds this group's result the same way.
     */
    public static final String SCORE_CHECK = "processaudit/project-level/score-check";

    /**
     * aggregate the quality centre data of the projects and groups contained in a project group
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
    	LogHelper.init(getLog());
    	MeasureTime measureTime = new MeasureTime();
    	Log log = getLog();
    	log.info("projectscore:aggregate execute on:" + project.getGroupId()+"."+project.getArtifactId());
    	WSClientHelper.IWSClient client = null;
    	
    	try {
    		// Assigned inside the try so that the finally block can close it whatever fails later;
    		// if creation itself throws, it stays null and the close is skipped.
    		client = WSClientHelper.createWSClient(session, true);
	    	// web service 
    		projectWebService = client.getProjectService();
	    	
	    	// initialization
	    	QCentreStartup.init(session);
	    	
	        //Only aggregate on *GROUP* level (not project and not document level)   
	        if(!ReportsRepository.isProjectGroupArtifact(session, project.getGroupId(), project.getArtifactId())) {
	        	
	            getLog().info("projectscore:aggregate does nothing on project level");
	            // Returning here still passes through the finally block, so the client is also
	            // closed on project-level runs.
	            return;
	        }
	        	
	        // project group to aggregate
	        ProjectGroup projectGroup = projectWebService.getProjectGroup(
	        		ReportsRepository.getGroupEntityURI(session, project.getGroupId(), project.getArtifactId()));
	        
	        IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();
	        
	
	
	       
	        // The normalized object id of the group URI names the new fact base; the
	        // contained-groups loop below derives child ids the same way, which is what lets
	        // groups nest.
	        String artifactId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(projectGroup.getUri());
	        
	        IFactBase factBase = FactBaseFactory.getInstance().createFactBase("processaudit/project-level/score-check",
	        		artifactId,
	        		DateTagUtils.todayTag());
	        
	        factBase.getRootElement().setProperty("label",projectGroup.getName());
	        // Scope is the literal "group" directly followed by the group's location path, with no
	        // separator added.
	        factBase.getRootElement().setProperty("scope","group" + Location.deserializeLocation(projectGroup.getLocation()).getLocationPath());
	        
	        // Single accumulation target for every child's Total subtree; its value and its
	        // descendants' values hold weighted sums until normalize runs.
	        IValueFactElement total = FactBaseFactory.getInstance().createValueFactElement("Total", 
	        		"score-check-aggregation", 
	        		"Total", 
	        		factBase.getTag(), 
	        		factBase.getRootElement());
	        
	        
	        // Maps an element id to the summed weights of the values added into it, stored as
	        // Double; it is keyed by bare id, so elements sharing an id share one divisor.
	        Map weights = new HashMap();
	        
	
	//      contained projects
	        Project[] projects = projectWebService.getContainedProjects(projectGroup.getUri());
	        if(projects != null) {
	            // Inside this loop project is the web service Project, shadowing the Maven project
	            // field.
	            for(Project project : projects) {
	                try {
	                    // Unresolvable projects and projects with no stored score-check fact base
	                    // are skipped without a log entry.
	                    if(!project.isUnresolvable() && factBaseRepository.exists(SCORE_CHECK,project.getId(),null, false)){
	                        IFactBase fb = factBaseRepository.loadFactBase(SCORE_CHECK, project.getId(),null, false);
	                        if (fb != null) {
	                            
	                            // The child's Total is copied under the new root first and found
	                            // again at the child id plus "/Total"; that copy is what gets
	                            // folded into total.
	                            SimpleFactBaseAggregator.importEntity(fb.findElement("Total"),factBase.getRootElement());
	                            IBaseElement projectImported = factBase.findElement(project.getId()+"/" + "Total");
	                            aggregate(projectImported, total,weights,1);
	
	                        }
	                    }
	                }catch(Exception e) { //NOPMD
	                    log.error("cannot aggregate :" + project.getId() + " cause: "+ e.getLocalizedMessage(), e);
	                }
	            }
	        }
	
	//      contained groups
	        ProjectGroup[] projectGroups = projectWebService.getContainedGroups(projectGroup.getUri());
	        if(projectGroups != null) {
	            for(ProjectGroup proGroup : projectGroups) {
	                String pId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(proGroup.getUri());
	                try {
	                    if(factBaseRepository.exists(SCORE_CHECK, pId, null, false)){
	                        IFactBase fb = factBaseRepository.loadFactBase(SCORE_CHECK, pId, null, false);
	                        if (fb != null) {
	                            SimpleFactBaseAggregator.importEntity(fb.findElement("Total"),factBase.getRootElement());
	                            // The imported copy is looked up under the loaded fact base's
	                            // artifact id rather than under pId.
	                            IBaseElement projectImported = factBase.findElement(fb.getArtifactId()+"/" + "Total");
	                            aggregate(projectImported, total,weights,1);
	                        }
	                    }
	                }catch(Exception e) {
	                    log.error("cannot aggregate :" + pId + " cause: "+ e.getLocalizedMessage(), e);
	                }
	            }
	        }
	
	        // fix total from weighting
	        normalize(total, weights);
	
	        // Stored before aggregateTests, so a failure while aggregating tests, which reaches
	        // the catch below, leaves the score result already saved.
	        factBaseRepository.storeFactBase(factBase,false, false);
	        
	        aggregateTests(projectGroup);
        } catch(Exception ex) {
        	// Any failure is logged rather than thrown as a MojoExecutionException, so the build
        	// goes on.
        	log.error(ex.getLocalizedMessage(), ex);
        } finally {
        	if(client != null) {
        		try {
        			client.close();
        		} catch(Exception ex) {
        			getLog().error(ex.getLocalizedMessage(), ex);
        		}
        	}
        }
        
        log.info("projectscore:aggregate finished " + measureTime);
    }

    /**
     * Adds iweight to the weight already recorded for id, or starts from iweight when none is
     * recorded; for example, weights 1 and then 2 for the same id give 3.0.
     */
    private void increaseWeight(String id, Map weights, int iweight)
    {
        Double weight = (Double) weights.get(id);
        double newWeight = iweight;
        if (weight != null)
            newWeight += weight.doubleValue();
        weights.put(id, new Double(newWeight));
    }


	/**
	 * Recursively folds the from subtree into to: to gains the score of from times from's weight,
	 * and each child of from is matched to, or created as, a target element before recursing.
	 * Subtrees of type "entity" or with id "Manual Check" are left out entirely, children
	 * included.
	 */
	@SuppressWarnings("unchecked")
	private void aggregate(IBaseElement from, IBaseElement to, Map weights, int iweight)
    {
        if (from.getType().equals("entity"))
            return;

        if (from.getId().equals("Manual Check"))
            return;
        
        // The weight applied is always the source element's own "weight" property, defaulting to
        // 1, replacing the value passed in.
        iweight = ((Number)from.getPropertyValue("weight", new Integer(1))).intValue();

        if (to instanceof IValueFactElement)
        {
            IValueFactElement valueToElement = (IValueFactElement)to;
            double sum = getValue(to);
            double val = getValue(from);
            // Only non-negative, non-NaN source scores count, and a NaN target score starts the
            // sum at 0. For example, a target at 80 and a source at 60 with weight 2 give 80 + 120
            // = 200, and 2 is added to that id's weight. When the source has no usable score and
            // the target has no value yet, the target is set to NaN instead of staying null.
            if (!Double.isNaN(val) && val >= 0)
            {
                if (Double.isNaN(sum))
                    sum = 0;
                valueToElement.setValue(new Double(sum + val * iweight));
                increaseWeight(to.getId(), weights, iweight);
            }
            else if (valueToElement.getValue() == null)
                valueToElement.setValue(new Double(Double.NaN));
        }
        IBaseElement[] elements = from.getChildren();
        for (int i = 0; i < elements.length; i++)
        {
            IBaseElement elementFrom = elements[i];
	        String prefix = elementFrom.getProvider();
	        String id = elementFrom.getId();
	        // Only the last path segment of the child id is kept, so "x/y/z" becomes "z" in the
	        // target.
	        int index = id.lastIndexOf('/');
	        if (index != -1)
	            id = id.substring(index+1);
	        String type = prefix + elementFrom.getType();
	        
            // The match goes by that bare id through the target fact base's findElement, so
            // children with the same id from different projects land on one element.
            IBaseElement elementTo = to.getFactBase().findElement(id);
            if (elementTo == null) // create it
            {
                // A missing target is created under to, with type formed as provider plus source
                // type, the source's properties copied and its "url" property removed.
                elementTo = FactBaseFactory.getInstance().createValueFactElement(id, elementFrom.getProvider(), type, elementFrom.getTag(), to);
                elementTo.addProperties(elementFrom.getProperties());
                elementTo.removeProperty("url");
            }
            aggregate(elementFrom, elementTo, weights, iweight);
        }
    }

    /**
     * Non-value elements score 0; value elements are scored by ScoreModel.
     */
    private double getValue(IBaseElement element)
    {
        if (element instanceof IValueFactElement)
        {
            return ScoreModel.getValueFactElementScore((IValueFactElement)element);
        }
        else
            return 0;
    }

    /**
     * Turns the weighted sums into weighted averages, then replaces the Total value with the plain
     * mean of its direct value children.
     */
    private void normalize(IValueFactElement total, final Map weights)
    {
        total.accept(new FactBaseVisitor() {
            public boolean visit(IFactElement element)
            {
                if (element instanceof IValueFactElement)
                {
                    IValueFactElement valueEl = (IValueFactElement)element;
                    double val = getValue(valueEl);
                    // Only positive scores with a recorded weight are divided, while zero,
                    // negative and NaN values stay as they are; for example, a sum of 200 with
                    // weight 3 becomes about 66.7.
                    if(val > 0) {
                    	
	                    Double weight = (Double)weights.get(valueEl.getId());
	                    if(weight != null) {
	                    	valueEl.setValue(new Double(val / weight.doubleValue()));
	                    }
	                }
                }
                return super.visit(element);
            }
        });
        
        IBaseElement[] children = total.getChildren();
        double sum = 0;
        int sections = 0;
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof IValueFactElement)
            {
                Number numberValue = (Number)(((IValueFactElement)children[i]).getValue());
                if (numberValue != null && !Double.isNaN(numberValue.doubleValue()) && numberValue.doubleValue() >= 0)
                {
                    sum += numberValue.doubleValue();
                    sections++;
                }
            }
        }
        // Mean over the sections with a usable value: 80, NaN and 60 give 140 / 2 = 70, and no
        // usable section gives NaN.
        if (sections > 0)
            sum /= sections;
        else
            sum = Double.NaN;
        
        total.setValue(new Double(sum));
    }
    
    /**
     * Sums the test coverage of each contained project and subgroup into one
     * source-check-aggregate fact base for the group, stores it, then calls createTestTrend for
     * the group id.
     */
    private void aggregateTests(ProjectGroup projectGroup) throws RemoteException {
    	String artifactId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(projectGroup.getUri());
    	String tag = DateTagUtils.todayTag();
        IFactBase factBase = FactBaseFactory.getInstance().createFactBase("processaudit/project-level/source-check-aggregate", 
        		artifactId, 
        		tag);

        IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();
        TestDataAssembler.TestCoverage aggregatedCoverage = new TestDataAssembler.TestCoverage();
        
//      contained projects
        Project[] projects = projectWebService.getContainedProjects(projectGroup.getUri());
        if(projects != null) {
            for(Project project : projects) {
            	// Projects are parsed by their plain id and groups by the normalized id of their
            	// URI; a null result is skipped.
            	TestDataAssembler.TestCoverage coverage = TestDataAssembler.TestCoverage.parse(project.getId(),factBaseRepository);
            	if (coverage != null)
                	aggregatedCoverage.aggregate(coverage);
            }
        }

//      contained groups
        ProjectGroup[] projectGroups = projectWebService.getContainedGroups(projectGroup.getUri());
        if(projectGroups != null) {
            for(ProjectGroup proGroup : projectGroups) {
                String pId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(proGroup.getUri());

                TestDataAssembler.TestCoverage coverage = TestDataAssembler.TestCoverage.parse(pId,factBaseRepository);
                if (coverage != null)
                	aggregatedCoverage.aggregate(coverage);
            }
        }

        // Line counts are stored as string properties on one element of type
        // "overall-test-coverage-group".
        IValueFactElement otc = createElement(factBase.getRootElement(), "overall-test-coverage", tag);
        otc.setProperty("number-of-valid-lines", String.valueOf(aggregatedCoverage.numberOfValidLines));
        otc.setProperty("number-of-covered-lines", String.valueOf(aggregatedCoverage.numberOfCoveredLines));

        try {
        	factBaseRepository.storeFactBase(factBase,false, false);
        } catch(IOException e) {
        	// rethrown, so the execute's catch logs it and no trend is built from unstored data
        	throw new RuntimeException(e);
        }
        
        // Reached only after the store succeeded, since a store failure is rethrown above.
        TestDataAssembler.createTestTrend(artifactId);
    }
    
    /**
     * The element type is the id with "-group" appended, under provider "source-check-aggregate".
     */
    private IValueFactElement createElement(IStructureElement rootElement, String id, String tag) {
        return factory.createValueFactElement(id, "source-check-aggregate", id + "-group", tag, rootElement);
    }        
    
    /**
     * Factory used by createElement, fetched once when the mojo instance is created.
     */
    private FactBaseFactory factory = FactBaseFactory.getInstance();
}
