/*
 * Gives work-item gauges a view of what changed in the tracker since a given Subversion revision.
 * It keeps the previous revision passed in and reads the repository's latest revision as the
 * current one. The project id, the changed-items query and the set of changed work item URIs are
 * each computed on first use and then reused. The changed-items query covers items updated from
 * the previous revision's commit date up to today, restricted to the primary project. When no
 * previous revision is given, the changed URIs are null.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.core.util.collection.CollectionsUtil;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.workitems.IWorkItemsGaugeContext;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

public class WorkItemsGaugeContext extends GaugeContext implements IWorkItemsGaugeContext {
	private static final Logger log = Logger.getLogger(WorkItemsGaugeContext.class);
	
	private String changedWorkItemsQuery;
	private Collection<SubterraURI> changedWorkItemUris;
	private String revision;
	private String current;
	private ILocation repoPath;
	
	private final SVNRepository repository;
	
	private String projectId;

	public WorkItemsGaugeContext(SVNRepository repository, 
			WSClientHelper.IWSClient wsClient, String revision, ILocation repoPath) throws SVNException {
		super(wsClient);
		this.repository = repository;
		this.revision = revision;
		this.repoPath = repoPath;

		// Read once at construction, so the current revision stays fixed for the lifetime of the
		// context even if new commits arrive.
		this.current =  String.valueOf(repository.getLatestRevision());
	}

	public String getPreviousRevision() {
		return revision;
	}
	
	public String getCurrentRevision() {
		return current;
	}

	/**
	 * Code takes first project ID returned from {@link ProjectUtils#getProjectIds(WSClientHelper.IWSClient, ILocation)} as the primary one. 
	 * @return project ID of the first project URI returned from {@link ProjectUtils#getProjectIds(WSClientHelper.IWSClient, ILocation)}
	 * @throws MetricsException 
	 */
	public String getProjectId() throws MetricsException {
		if (this.projectId == null) {
			this.projectId = ProjectUtils.getProjectIds(this.getWSClient(), repoPath)[0];
		}
		return this.projectId;
	}
	
	public Collection<SubterraURI> getChangedWorkItemUris() throws MetricsException {
		// The result is computed only once. Without a previous revision nothing is queried and
		// null is returned.
		if (this.revision != null && this.changedWorkItemUris == null) {
			try {
				String query = getChangedWorkItemsQuery();
				changedWorkItemUris = QueryUtils.doItemUrisQuery(this.getWSClient(), query, null);
				// A null query result is replaced by an empty list, so callers get a collection
				// and the query is not repeated.
				if (changedWorkItemUris == null) changedWorkItemUris = Collections.emptyList();
				
				if (log.isDebugEnabled()) {
					log.debug("Found " + changedWorkItemUris.size() + " changed work items since date of revision " + this.revision);
				}
			} catch (Exception e) {
				// Any failure, including those from building the query, surfaces as
				// MetricsException.
				throw new MetricsException(e);
			}
		}
		return changedWorkItemUris;
	}
	
	@SuppressWarnings("unchecked")
	private String getChangedWorkItemsQuery() throws MetricsException {
		if (this.revision != null && changedWorkItemsQuery == null) {
			try {
				// The repository log is read for exactly the revision rev..rev with no path
				// filter, and its first entry supplies the commit date.
				long rev = SVNClientHelper.getRevisionNum(revision);
				SVNLogEntry entry = (SVNLogEntry) CollectionsUtil.getFirst(repository.log(new String [0], 
						null, rev, rev, false, false));
				
				// The date range starts at that revision's commit date and ends at the current
				// date.
				String query = "updated:" + QueryUtils.fromToDateOnlyQuery(entry.getDate(), new Date());
				// The query is narrowed to the primary project, which may trigger the lazy project
				// lookup.
				changedWorkItemsQuery = QueryUtils.adjustQuery(query, getProjectId());
			} catch (SVNException e) {
				throw new MetricsException(e);
			} 
		}

		return changedWorkItemsQuery;
	}


}
