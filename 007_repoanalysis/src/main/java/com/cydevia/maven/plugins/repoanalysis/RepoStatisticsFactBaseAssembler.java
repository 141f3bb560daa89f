/*
 * Builds and combines repository statistics fact bases. assemble reads one project's SVN history
 * through SvnStatistics, counts files with FilesCalculator and users through the project web
 * service, and writes each figure as a value fact under the root element. aggregate copies a child
 * fact base's root facts under an entity element in a group's fact base and recomputes the group's
 * summed NOF, while merge folds value facts into trend facts of another fact base. Facts are
 * created through createSimpleFact, which sets the provider, the parent's tag and a label
 * property.
 */
package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.IStructureElement;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.assemble.IFactBaseAssembler;
import com.cydevia.qcentre.factbase.expressions.Eval;
import com.cydevia.qcentre.factbase.tools.SimpleFactBaseAggregator;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.ServiceException;

import org.apache.maven.plugin.logging.Log;
import org.tmatesoft.svn.core.io.SVNRepository;

public class RepoStatisticsFactBaseAssembler implements IFactBaseAssembler {
    public static final String PROVIDER = "repo-statistics";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, computed in int arithmetic, which fits before it is
     * widened to long.
     */
    private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    public static final String NOF = "NOF"; // number of files
    public static final String NOU = "NOU"; // number of users
    public static final String NOC = "NOC"; // number of changes
    public static final String NOCD = "NOCD"; // number of changes for last day
    public static final String NOCW = "NOCW"; // ...last week
    public static final String NOCM = "NOCM"; // ...last month

    public static final String NOD = "NOD"; // number of developers
    public static final String NODD = "NODD"; // number of developers for last day
    public static final String NODW = "NODW"; // ...last week
    public static final String NODM = "NODM"; // ...last month

    public static final String NOC_BY_DEVELOPERS = "NOC_BY_DEVELOPERS"; // number of changes by developer

    public static final String LAT = "LAT"; // time of last activity
    public static final String MAD = "MAD"; // most active developer
    /**
     * Joins NOC and an author name into per-developer fact ids, e.g. NOC:x; a blank author yields
     * NOC: alone.
     */
    public static final String METRICS_ID_SEPARATOR = ":";

    private FactBaseFactory factory = FactBaseFactory.getInstance();

    private final SVNRepository repo;
    private final ProjectWebService projectService;
    private final Log log;

    /**
     * The project service is fetched once here and reused by assemble, aggregate and both user
     * counts; a ServiceException from getProjectService reaches the caller.
     */
    public RepoStatisticsFactBaseAssembler(Log log, SVNRepository repo, WSClientHelper.IWSClient wsClient) throws ServiceException {
        this.log = log;
        this.repo = repo;
        this.projectService = wsClient.getProjectService();
    }

    /**
     * artifactId must be a project id the web service knows; id and tag go straight to the new
     * fact base. Checked exceptions are rethrown wrapped in RuntimeException, runtime ones
     * unchanged.
     */
    public IFactBase assemble(String id, String artifactId, String tag) {
        try {
            IFactBase factBase = factory.createFactBase(id, artifactId, tag);
            // The analysed SVN location is the grandparent of the project's stored location: the
            // stored string is deserialized and then its parent's parent is taken.
            ILocation location = Location.deserializeLocation(projectService.getProject(artifactId).getLocation()).getParentLocation()
                    .getParentLocation();
            IStructureElement parent = factBase.getRootElement();

            // Counts this one project's users directly; the ProjectGroup overload used by
            // aggregate instead counts users over all nested projects.
            createSimpleFact(NOU, parent, new Integer(countUsers(artifactId)), "Number of Users");
            // All windows start from one timestamp so they agree with each other: lastDay is now
            // minus 86,400,000 ms, lastWeek now minus 7 days and lastMonth now minus 28 days (4 *
            // 7), not a calendar month.
            long baseTime = System.currentTimeMillis();
            long lastDay = baseTime - ONE_DAY_MILLIS;
            long lastWeek = baseTime - 7 * ONE_DAY_MILLIS;
            long lastMonth = baseTime - 4 * 7 * ONE_DAY_MILLIS;

            // changes
            final SvnStatistics stats = new SvnStatistics(this.repo, location);
            // Counted at the same grandparent location whose history SvnStatistics reads.
            int nof = new FilesCalculator().getNumberOfFiles(this.repo, location);
            createSimpleFact(NOF, parent, new Integer(nof), "Number of Files");
            createSimpleFact(NOD, parent, new Integer(stats.getNumberOfDevelopers()), "Number of Developers");
            createSimpleFact(NODD, parent, new Integer(stats.getNumberOfDevelopers(lastDay)), "Number of Developers for Last Day");
            createSimpleFact(NODW, parent, new Integer(stats.getNumberOfDevelopers(lastWeek)), "Number of Developers for Last Week");
            createSimpleFact(NODM, parent, new Integer(stats.getNumberOfDevelopers(lastMonth)), "Number of Developers for Last Month");
            createSimpleFact(NOC, parent, new Integer(stats.getNumberOfChanges()), "Number of Changes");
            createSimpleFact(NOCD, parent, new Integer(stats.getNumberOfChanges(lastDay)), "Number of Changes for Last Day");
            createSimpleFact(NOCW, parent, new Integer(stats.getNumberOfChanges(lastWeek)), "Number of Changes for Last Week");
            createSimpleFact(NOCM, parent, new Integer(stats.getNumberOfChanges(lastMonth)), "Number of Changes for Last Month");

            // Created with a null value as the container for the per-author facts; since it is not
            // the root, each child's id gets NOC_BY_DEVELOPERS/ prefixed.
            IFactElement nocByDevelopers = createSimpleFact(NOC_BY_DEVELOPERS, parent, null, "Number of Commits by Developers");
            int madCommits = 0;
            String mad = null;
            Map changesByAuthors = stats.getChangesByAuthors();
            // Commits whose author is null or blank are totalled here instead of getting a fact of
            // their own.
            int emptyCommits = 0;
            // create new complex fact: NOC_BY_DEVELOPERS
            // create new simple fact for every author and add it to above complex fact
            for (Iterator it = changesByAuthors.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String author = (String) entry.getKey();
                int count = ((Collection) entry.getValue()).size();
                if (author == null || author.trim().length() == 0) {
                    emptyCommits += count;
                    continue;
                }
                // Strictly greater, so on a tie the author met first in the map's iteration order
                // stays the most active one.
                if (count > madCommits) {
                    madCommits = count;
                    mad = author;
                }
                // E.g. author x with 12 changes gives fact id NOC_BY_DEVELOPERS/NOC:x, of type
                // NOC_BY_DEVELOPERS.ITEM, with value 12.
                String fid = NOC + METRICS_ID_SEPARATOR + author;
                createSimpleFact(fid, NOC_BY_DEVELOPERS + ".ITEM", nocByDevelopers, new Integer(count), "Number of Changes by " + author);
            }
            String fid = NOC + METRICS_ID_SEPARATOR;
            // The blank-author total is written only when above zero, under id
            // NOC_BY_DEVELOPERS/NOC:.
            if (emptyCommits > 0) {
                createSimpleFact(fid, NOC_BY_DEVELOPERS + ".ITEM", nocByDevelopers, new Integer(emptyCommits), "Annonymous Changes");
            }
            // mad stays null when there are no changes or only blank authors, and then no MAD fact
            // is written.
            if (mad != null) {
                IFactElement madElement = createSimpleFact(MAD, parent, new Integer(madCommits), "Most Active Developer");
                // This child holds the User object the service returns for the author name rather
                // than a count, and its id gets the MAD element's id prefixed.
                createSimpleFact(MAD + "/target", madElement, projectService.getUser(mad), "Most Active Developer");
            }
            Date lastActivityTime = stats.getLastActivityTime();

            createSimpleFact(LAT, parent, lastActivityTime, "Last Activity Time");

            return factBase;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The target's artifact id must be a normalized object id; it is turned back into a URI to
     * fetch the group. When called once per child into the same target, NOU is computed only on
     * the first call, while NOF is recomputed each time from all entities imported so far.
     */
    public void aggregate(IFactBase from, IFactBase to) throws RemoteException {
        ProjectGroup projectGroup = projectService.getProjectGroup(WSClientHelper.getSubterraURIStringForNormalizedObjectIdString(to
                .getArtifactId()));
        IStructureElement rootRepoFromElement = from.getRootElement();
        IStructureElement rootRepoToElement = to.getRootElement();

        // NOU, all project users
        if (to.findElement(NOU) == null) {
            // Users are gathered in a set, so a user found in several nested projects counts once,
            // as judged by User's equals; this can differ from summing the children's NOU facts.
            createSimpleFact(NOU, rootRepoToElement, new Integer(countUsers(projectGroup)), "Number of Users");
        }

        // import facts
        importEntityChildrenWithFacts(rootRepoFromElement, rootRepoToElement, true);

        // NOF direct aggregation
        try {
            // Created with 0 on first use and then overwritten by the sum, e.g. entities with NOF
            // 120 and 30 give 150; a failure here is only logged, so the imported facts still
            // stand.
            IValueFactElement valueFactElement = (IValueFactElement) to.findElement(NOF);
            if (valueFactElement == null) {
                valueFactElement = (IValueFactElement) createSimpleFact(NOF, rootRepoToElement, new Double(0), "Number of Files");
            }
            valueFactElement.setValue(Eval.eval(to.getRootElement(), "@Math@sum(find('entity/NOF').{#this.value})"));
        } catch (Exception e) {
            log.error("Cannot aggregate " + NOF + ": " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Ensures an entity element for entityEl under to, forwarding clean, and clones only
     * entityEl's direct non-structure children into it, each with the entity's id plus "/" as
     * prefix; nested structure elements and their facts are not copied.
     */
    private static IStructureElement importEntityChildrenWithFacts(IBaseElement entityEl, IStructureElement to, boolean clean) {
        final IStructureElement newEl = SimpleFactBaseAggregator.ensureEntityElement(entityEl, to, clean);
        IBaseElement[] factElements = entityEl.getChildren();
        for (int i = 0; i < factElements.length; i++) {
            IBaseElement child = factElements[i];
            if (!(child instanceof IStructureElement)) {
                child.clone(newEl, newEl.getId() + "/", false);
            }
        }
        return newEl;
    }

    /**
     * Each fact must be an IValueFactElement. A fact with no trend fact of the same id gets one
     * first, under its parent imported into trendFB, with the same id, provider, type and tag and
     * its properties copied; then its value is merged in.
     */
    public void merge(IFactElement[] facts, IFactBase trendFB) {
        for (int i = 0; i < facts.length; i++) {
            IValueFactElement fact = (IValueFactElement) facts[i];
            ITrendValueFactElement trendFact = (ITrendValueFactElement) trendFB.findElement(fact.getId());
            if (trendFact == null) {
                IStructureElement parent = (IStructureElement) trendFB.importElement(fact.getParent(), false);
                trendFact = factory.createTrendValueFactElement(fact.getId(), fact.getProvider(), fact.getType(), fact.getTag(), parent);
                trendFact.addProperties(fact.getProperties());
            }
            trendFact.merge(fact);
        }
    }

    /**
     * The fact id doubles as the fact type.
     */
    private IFactElement createSimpleFact(String fact, IBaseElement parent, Object value, String label) {
        return createSimpleFact(fact, fact, parent, value, label);
    }

    /**
     * Facts directly under the root keep their bare id, while under any other parent the parent's
     * id and "/" are prefixed; the fact takes the parent's tag and PROVIDER as its provider.
     */
    private IFactElement createSimpleFact(String factId, String type, IBaseElement parent, Object value, String idLabel) {
        if (!parent.getType().equals("root")) {
            factId = parent.getId() + "/" + factId;
        }
        IValueFactElement factElement = factory.createValueFactElement(factId, PROVIDER, type, parent.getTag(), parent);
        factElement.setValue(value);
        factElement.setProperty("label", idLabel);
        return factElement;
    }

    private int countUsers(ProjectGroup projectGroup) throws RemoteException {
        final Set users = new HashSet();
        // Deep containment also covers projects in nested subgroups; a null array from the service
        // counts as no projects or no users.
        Project[] projects = projectService.getDeepContainedProjects(projectGroup.getUri());
        if (projects != null) {
            for (Project project : projects) {
                User[] projectUsers = projectService.getProjectUsers(project.getId());
                if (projectUsers != null) {
                    users.addAll(Arrays.asList(projectUsers));
                }
            }
        }
        return users.size();
    }

    private int countUsers(String projectId) throws RemoteException {
        User[] users = projectService.getProjectUsers(projectId);
        // A null answer counts as zero users.
        return users != null ? users.length : 0;
    }
}
