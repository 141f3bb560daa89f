package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.subterra.base.location.ILocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * SVN Statistics returns an object that provides information about the specified svn repository path.
 */
public class SvnStatistics {

	/**
	 * Keyed by commit time in milliseconds and kept sorted, so time ranges map to tailMap and
	 * subMap. Each key holds a list because several revisions can share one timestamp.
	 */
	private SortedMap<Long, Collection<SVNLogEntry>> msgsMap;
	private Map<String, Collection<SVNLogEntry>> msgsByAuthor;

	@SuppressWarnings("synthetic-access")
	public SvnStatistics(SVNRepository repo, ILocation path) throws SVNException {
		super();

		readLogMessages(repo, path);
	}

	private void readLogMessages(SVNRepository repo, ILocation path)
			throws SVNException {
		// Reads the whole history of one path once, from revision 0 to the latest. Later queries
		// never see newer commits. Changed paths are not fetched, and history across copies is
		// followed.
		Collection msgs = repo.log(new String[] { SVNClientHelper.getPath(path) }, null, 0,
				repo.getLatestRevision(), false, false);

		msgsMap = new TreeMap();
		msgsByAuthor = new HashMap<String, Collection<SVNLogEntry>>();

		for (Iterator it = msgs.iterator(); it.hasNext();) {
			SVNLogEntry revision = (SVNLogEntry) it.next();

			// key - commit time
			Long time = new Long(revision.getDate().getTime());

			Collection col = msgsMap.get(time);
			if (col == null) {
				col = new ArrayList(1);
				msgsMap.put(time, col);
			}
			col.add(revision);

			// The author may be null. HashMap accepts a null key, so revisions with no author are
			// grouped under null.
			String author = revision.getAuthor();

			Collection authorsMsgs = msgsByAuthor.get(author);
			if (authorsMsgs == null) {
				authorsMsgs = new LinkedList<SVNLogEntry>();
				msgsByAuthor.put(author, authorsMsgs);
			}
			authorsMsgs.add(revision);
		}
	}

	/**
	 * Builds a new map on each call from the given entries.
	 */
	private Map<String, Collection<SVNLogEntry>> getMsgsByAuthor(SVNLogEntry[] msgs) {
		Map<String, Collection<SVNLogEntry>> msgsByAuthor = new HashMap<String, Collection<SVNLogEntry>>();

		for (int i = 0; i < msgs.length; i++) {
			SVNLogEntry revision = msgs[i];
			String author = revision.getAuthor();

			Collection authorsMsgs = msgsByAuthor.get(author);
			if (authorsMsgs == null) {
				authorsMsgs = new LinkedList<SVNLogEntry>();
				msgsByAuthor.put(author, authorsMsgs);
			}
			authorsMsgs.add(revision);
		}

		return msgsByAuthor;
	}

	/**
	 * Returns all messages committed at or after the given time.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * 
	 * @return array of messages
	 */
	private SVNLogEntry[] getMessages(long from) {
		// tailMap includes revisions committed exactly at from.
		return collectMessages(msgsMap.tailMap(new Long(from)));
	}

	/**
	 * Returns all messages committed in the specified time range.
	 * 
	 * @param from
	 *            start time in milliseconds (inclusive)
	 * @param to
	 *            end time in milliseconds (exclusive)
	 * 
	 * @return array of messages
	 */
	private SVNLogEntry[] getMessages(long from, long to) {
		// from is inclusive and to is exclusive. A from greater than to makes TreeMap throw
		// IllegalArgumentException.
		return collectMessages(msgsMap.subMap(new Long(from), new Long(to)));
	}

	private SVNLogEntry[] collectMessages(Map map) {
		Collection values = map.values();

		// The size is the number of distinct timestamps, which is only a lower bound on the number
		// of entries.
		Collection msgs = new ArrayList(values.size());

		for (Iterator it = values.iterator(); it.hasNext();) {
			Collection col = (Collection) it.next();
			msgs.addAll(col);
		}

		// Entries come out in ascending commit time. Entries with the same time keep the order
		// they had in the log.
		return (SVNLogEntry[]) msgs.toArray(new SVNLogEntry[msgs.size()]);
	}

	/**
	 * Returns the number of committed revisions (changes).
	 * 
	 * @return number of changes
	 */
	@SuppressWarnings("boxing")
	public int getNumberOfChanges() {
		// A from of 0 (the epoch) counts every revision with a non-negative commit time.
		return getNumberOfChanges(0);
	}

	public Map<String, Collection<SVNLogEntry>> getChangesByAuthors() {
		return getMsgsByAuthor(getMessages(0));
	}

	/**
	 * Returns the number of committed revisions (changes) starting from
	 * time <code>from</code>.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * 
	 * @return number of changes
	 */
	public int getNumberOfChanges(long from) {
		return getMessages(from).length;
	}

	public Map<String, Collection<SVNLogEntry>> getChangesByAuthors(long from) {
		return getMsgsByAuthor(getMessages(from));
	}

	public int getNumberOfChanges(long from, long to) {
		return getMessages(from, to).length;
	}

	/**
	 * Returns the number of all developers.
	 * 
	 * @return number of developers
	 */
	public int getNumberOfDevelopers() {
		return getDevelopers().size();
	}

	/**
	 * Returns all developers.
	 * 
	 * @return set of developers
	 */
	public Set<String> getDevelopers() {
		return getDevelopers(0);
	}

	/**
	 * Returns the number of developers starting from time <code>from</code>.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * 
	 * @return number of developers
	 */
	public int getNumberOfDevelopers(long from) {
		return getDevelopers(from).size();
	}

	/**
	 * Returns the developers starting from time <code>from</code>.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * 
	 * @return set of developers
	 */
	public Set<String> getDevelopers(long from) {
		return collectDevelopers(getMessages(from));
	}

	/**
	 * Returns the number of developers from specified time range.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * @param to
	 *            end time in milliseconds
	 * 
	 * @return number of developers
	 */
	public int getNumberOfDevelopers(long from, long to) {
		return getDevelopers(from, to).size();
	}

	/**
	 * Returns the developers from specified time range.
	 * 
	 * @param from
	 *            start time in milliseconds
	 * @param to
	 *            end time in milliseconds
	 * 
	 * @return set of developers
	 */
	public Set<String> getDevelopers(long from, long to) {
		return collectDevelopers(getMessages(from, to));
	}

	private Set<String> collectDevelopers(SVNLogEntry[] msgs) {
		Set<String> developers = new HashSet<String>();

		for (int i = 0; i < msgs.length; i++) {
			// A null author is counted as one developer.
			developers.add(msgs[i].getAuthor());
		}

		return developers;
	}

	/**
	 * Returns the date of last activity (last change under the analyzed path).
	 * 
	 * @return date of last activity
	 */
	public Date getLastActivityTime() {
		// Returns null when the path has no revisions, because lastKey would throw on an empty
		// map.
		if (msgsMap.isEmpty()) {
			return null;
		}

		return new Date(msgsMap.lastKey().longValue());
	}
}
