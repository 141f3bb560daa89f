/*
 * Builds and caches the list of SVN revisions under a repository path that the tracker also knows
 * as revision objects. The cache is a ".revisions" text file in the project's reports folder,
 * holding one revision per line in ascending order. getProjectRevisions reads the cache and walks
 * the newer SVN revisions backwards in windows of SIZE. For each window it asks the tracker which
 * of those revisions exist by name, then appends the matches in sorted order and rewrites the
 * file. The second overload filters that list to revisions after a given one.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.subterra.base.data.identification.IObjectId;
import com.cydevia.subterra.base.location.ILocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.apache.maven.execution.MavenSession;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Helper class to collect revisions that are known to the tracker. Revisions are stored in .revisions
 * file along with reports.
 */
public class RevisionsHelper {
	
	
	private static final Logger log = Logger.getLogger(RevisionsHelper.class);
	private SVNRepository repo;
	
	/**
	 * The window size caps both the range of each SVN log call and the number of OR terms in each
	 * tracker query.
	 */
	private int SIZE = 100;
	private MavenSession session; 

	private TrackerWebService trackerService;
	private WSClientHelper.IWSClient wsClient;
	
	public RevisionsHelper(MavenSession session, SVNRepository repo, WSClientHelper.IWSClient wsClient) throws ServiceException {
		super();
		this.session = session;
		this.repo = repo;
		this.wsClient = wsClient;
		this.trackerService = wsClient.getTrackerService();
	}


	public List<String> getProjectRevisions(ILocation repoPath) throws Exception {
		log.info("getProjectRevisions: repoPath: " + repoPath);
		String targetPath = SVNClientHelper.getPath(repoPath);
		String[] targetPaths = new String[] { targetPath };

		long currentRevision = SVNClientHelper.getLastRevision(repo, repoPath);

		// read already computed revisions
		List<String> revisions = new ArrayList<String>();
		File revisionsFile = getRevisionsFile(repoPath);
		// read fills revisions from the cache and returns the last saved revision, or 0 when there
		// is no cache, in which case the scan reaches down to revision 1.
		long lastSavedRevision = read(revisions, revisionsFile);

		// do we have all
		if (lastSavedRevision >= currentRevision) {
			return revisions;	
		}
		
		// query only for those that are not there
		List<String> newRevisions = new ArrayList<String>();
		// Windows run newest first. With current 250 and saved 120, the first window is 151–250,
		// the next is 121–150, and then revisionFrom 121 exceeds revisionTo 120, which ends the
		// loop.
		long revisionFrom = Math.max(currentRevision - SIZE + 1, lastSavedRevision + 1);
		long revisionTo = currentRevision;
		// The scan also stops once repo.info returns null for the path at the window's upper
		// revision.
		while (revisionFrom <= revisionTo && exists(targetPath, revisionTo)) {
			log.info("getProjectRevisions: log " + revisionFrom + " - " + revisionTo);

			final List<String> nextRevisions = new LinkedList<String>();
			
			// Collects the revision number of every log entry in the window that touches the
			// target path.
			repo.log(targetPaths, revisionFrom, revisionTo, false, true, new ISVNLogEntryHandler() {
				@Override
				public void handleLogEntry(SVNLogEntry entry) throws SVNException {
					nextRevisions.add(String.valueOf(entry.getRevision()));
				}
			});
			
			if (!nextRevisions.isEmpty()) {
				String revisionsQuery = createRevisionsQuery(nextRevisions);
				// Revisions the tracker does not know return no URI and are left out; the local
				// object name of each returned URI is kept as the revision string.
				String[] revisionUris = trackerService.queryRevisionUris(revisionsQuery, "name", false);
				if (revisionUris != null) {
					for (int i = 0; i < revisionUris.length; i++) {
						String revisionUri = revisionUris[i];
						IObjectId revisionId = WSClientHelper.getObjectIdFromSubterraURI(revisionUri);
						newRevisions.add(revisionId.getLocalId().getObjectName());
					}
				}
			}
			
			revisionTo = revisionFrom - 1; // do not go into last revision, it has been tested before
			revisionFrom = Math.max(revisionFrom - SIZE, lastSavedRevision + 1);
		}		
			
		// save results
		if (! newRevisions.isEmpty()) {
			// make sure revisions are sorted (oldest -> newest)
			Collections.sort(newRevisions, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					// Compares numerically rather than as strings, so "99" sorts before "100"; the
					// sign of the difference gives the result.
					long r1 = Long.parseLong(o1);
					long r2 = Long.parseLong(o2);
					long diff = r1 - r2;
					return diff < 0 ? -1 : diff > 0 ? 1 : 0;
				}
			});

			// Cached entries are all at or below lastSavedRevision, so appending the sorted new
			// ones keeps the whole list ascending, which read relies on to treat the last line as
			// the newest.
			revisions.addAll(newRevisions);
			// The whole list is rewritten, not appended, so the file always mirrors the in-memory
			// list.
			save(revisions, revisionsFile);
		}
		
		log.info("found " + revisions.size() + " non-internal revisions");
		return revisions;
	}
	
	private boolean exists(String path, long revision) throws SVNException {
		return null != repo.info(path, revision);
	}


	/**
	 * For example, ["101", "105"] gives "name:101 OR name:105".
	 */
	private String createRevisionsQuery(List<String> revisions) {
		StringBuffer buff = new StringBuffer();
		for (String revision : revisions) {
			if (buff.length() > 0) {
				buff.append(" OR ");
			}
			buff.append("name:" + revision);
		}
		return buff.toString();
	}

	/**
	 * A null revisionBefore is treated as 0, which keeps every revision; the comparison is
	 * strictly greater. Walking backwards and inserting at the front keeps ascending order, so [5,
	 * 9, 12] with "9" gives [12].
	 */
	public List<String> getProjectRevisions(ILocation repoPath, String revisionBefore) throws Exception {
		List<String> allRevisions = getProjectRevisions(repoPath);
		List<String> result = new LinkedList<String>();
		
		long revBefore = revisionBefore != null ? Long.parseLong(revisionBefore) : 0;
		for (int i = allRevisions.size() - 1; i >= 0; i--) {
			String revision = allRevisions.get(i);
			long rev = Long.parseLong(revision);
			if (rev > revBefore) {
				result.add(0, revision);
			}
		}
		return result;
	}
	
    private void save(List<String> revisions, File revisionsFile) throws IOException {
        // Creates the reports folder first so that the FileOutputStream can create the file.
        revisionsFile.getParentFile().mkdirs();
        
        PrintWriter writer = new PrintWriter(new FileOutputStream(revisionsFile));
        try {
        	for (String revision : revisions) {
        		writer.println(revision);
        	}
        } finally {
        	writer.close();
        }
    }

    /**
     * Lines are trimmed and blank lines skipped. The last non-blank line is parsed as the highest
     * saved revision, and the result is 0 when the file is absent or empty.
     */
    private long read(List<String> revisions, File revisionsFile) throws IOException {
    	String lastLine = null;
    	if (revisionsFile.exists()) {
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(revisionsFile)));
	    	try {
		    	String line = null;
		    	while ((line = reader.readLine()) != null) {
		    		line = line.trim();
		    		if (line.length() > 0) {
		    			revisions.add(line);
		    			lastLine = line;
		    		}
		    	}
	    	} finally {
	    		reader.close();
	    	}
    	}
    	return lastLine != null ? Long.parseLong(lastLine) : 0;
	}

    private File getRevisionsFile(ILocation repoPath) throws Exception {
        // Only the first project id under the path decides which reports folder holds the cache.
        String projectId = ProjectUtils.getProjectIds(wsClient, repoPath)[0];
		String[] artifactId = ReportsRepository.getArtifactIdForProjectOrGroupId(session, projectId);
		ILocation reportsLoc = ReportsRepository.getReportsFolderLocationObj(session, artifactId[0], artifactId[1], true);
		return ReportsRepository.getLocalFile(session, reportsLoc.append(".revisions"));
    }
    
}
