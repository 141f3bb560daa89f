/*
 * Builds query strings for the tracker service, runs them, and turns the counts into distribution
 * values for gauges. Callers combine a base query with a project filter through adjustQuery, which
 * relies on andQuery to wrap operands in parentheses, and then pass the text to getItemQuerySize
 * or one of the doItem queries. createDistribution runs one count query per key or named query and
 * wraps each count in an IntValue and DistributionValue carrying its metadata. Remote failures are
 * wrapped in MetricsException. Date range text uses a shared yyyyMMdd formatter.
 */
package com.cydevia.maven.qcentre.util;

import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.types.ThreadSafeDateFormatWrapper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.values.IDistribution;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IQueryValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValue;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.subterra.base.SubterraURI;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class QueryUtils {

	/**
	 * FIELD separates a field from its value, as in "id:42"; FEATURE joins an object key to a
	 * nested key, as in "project.id".
	 */
	public static final String FIELD = ":";
	public static final String FEATURE = ".";
	public static final String EMPTY_QUERY = "";
	public static final String AND = " AND ";
	public static final String AND_NOT = " AND NOT ";
	public static final String NOT = "NOT";

	private QueryUtils() {
		// no instances
	}

	/**
	 * Shorthand for the three-argument form with no resolution filter.
	 */
	public static String adjustQuery(String query, String projectId) {
		return adjustQuery(query, projectId, false);
	}

	/**
	 * For query "type:bug" and project "p1" the result is "(project.id:p1) AND (type:bug)". With
	 * unresolvedOnly set, that whole text is wrapped again and joined with "((NOT
	 * HAS_VALUE:resolution))", because the added part starts with "(" rather than "NOT" and
	 * andQuery therefore wraps it.
	 */
	public static String adjustQuery(String query, String projectId, boolean unresolvedOnly) {
		String projectPart = QueryConstants.WORKITEM_KEY_PROJECT + "." + QueryConstants.PROJECT_KEY_ID + ":" + projectId;
		String result = andQuery(projectPart, query);
		if (unresolvedOnly) {
			String unresolvedPart = "(NOT " + QueryConstants.QUERY_HAS_VALUE + ":resolution)";
			result = andQuery(result, unresolvedPart);
		}
		return result;
	}

	/**
	 * A null or empty id array leaves the query without any project restriction. For ids {"a","b"}
	 * the filter is "(project.id:a OR project.id:b)", which andQuery wraps once more before
	 * joining it to the query.
	 */
	public static String adjustQuery(String query, String[] projectIds) {
		if (projectIds == null || projectIds.length == 0) {
			return query;
		} else if (projectIds.length == 1) {
			return adjustQuery(query, projectIds[0]);
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("(");
			for (int i = 0; i < projectIds.length; i++) {
				if (i > 0) {
					buffer.append(" OR ");
				}
				buffer.append(QueryConstants.WORKITEM_KEY_PROJECT + "." + QueryConstants.PROJECT_KEY_ID + ":" + projectIds[i]);
			}
			buffer.append(")");
			return andQuery(buffer.toString(), query);
		}
	}

	/**
	 * Neither argument may be null, since both are trimmed. Blank operands are dropped, so only
	 * non-blank parts are joined. Operands starting with "NOT" are left unwrapped so the result
	 * reads as an AND NOT clause: andQuery("a:1", "NOT b:2") gives "(a:1) AND NOT b:2".
	 */
	public static String andQuery(String queryA, String queryB) {
		String qA = queryA.trim();
		String qB = queryB.trim();
		if ((qA.length() == 0) && (qB.length() == 0)) {
			return EMPTY_QUERY;
		}
		if (qA.length() == 0) {
			return qB;
		}
		if (qB.length() == 0) {
			return qA;
		}
		if (!qA.startsWith(NOT)) {
			qA = "(" + qA + ")";
		}
		if (!qB.startsWith(NOT)) {
			qB = "(" + qB + ")";
		}
		return (qA + AND + qB);
	}

	/**
	 * Both overloads below apply the project filter from adjustQuery before counting.
	 */
	public static int getItemQuerySize(WSClientHelper.IWSClient client, String query, String projectId) throws MetricsException {
		return getItemQuerySize(client, adjustQuery(query, projectId));
	}

	public static int getItemQuerySize(WSClientHelper.IWSClient client, String query, String[] projectIds) throws MetricsException {
		return getItemQuerySize(client, adjustQuery(query, projectIds));
	}

	/**
	 * Counts matching items on the server without fetching them; the query text is sent as given.
	 */
	public static int getItemQuerySize(WSClientHelper.IWSClient client, String query) throws MetricsException {
		try {
			return client.getTrackerService().getWorkItemsCount(query);
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}

	/**
	 * Returns item names taken from each URI, in the server's order for sortBy; null from the
	 * service becomes an immutable empty list.
	 */
	public static Collection<String> doItemIdsQuery(WSClientHelper.IWSClient client, String query, String sortBy) throws MetricsException {
		try {
			String[] uris = client.getTrackerService().queryWorkItemUris(query, sortBy);
			if (uris == null) {
				return Collections.emptyList();
			}
			Collection<String> ret = new ArrayList<String>(uris.length);
			for (String uri : uris) {
				ret.add(WSClientHelper.getWSObjectName(uri));
			}
			return ret;
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}

	/**
	 * Like doItemIdsQuery but keeps full URIs; a URI the service returns that cannot be parsed
	 * fails the whole call with MetricsException.
	 */
	public static Collection<SubterraURI> doItemUrisQuery(WSClientHelper.IWSClient client, String query, String sortBy) throws MetricsException {
		try {
			String[] uris = client.getTrackerService().queryWorkItemUris(query, sortBy);
			if (uris == null) {
				return Collections.emptyList();
			}
			Collection<SubterraURI> ret = new ArrayList<SubterraURI>(uris.length);
			for (String uri : uris) {
				ret.add(SubterraURI.getSubterraURI(uri));
			}
			return ret;
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		} catch (URISyntaxException e) {
			throw new MetricsException(e);
		}
	}
	
	/**
	 * The non-null result is a fixed-size list backed by the service's array, so callers cannot
	 * add or remove items.
	 */
	public static Collection<WorkItem> doItemQuery(WSClientHelper.IWSClient client, String query, String sortBy, String[] fields) throws MetricsException {
		try {
			WorkItem[] wis = client.getTrackerService().queryWorkItems(query, sortBy, fields);
			if (wis == null) {
				return Collections.emptyList();
			}
			return Arrays.asList(wis);
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}
	
	/**
	 * Pairs a query with the id used as its distribution key and the name placed in its value
	 * metadata.
	 */
	public static class NamedQuery {
		private String id;
		private String name;
		private String query;
		public NamedQuery(String id, String name, String query) {
			this.id = id;
			this.name = name;
			this.query = query;
		}
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getQuery() {
			return query;
		}
		
	}

	/**
	 * Every key must be a String and its value metadata an IQueryValueMetaData, or the casts throw
	 * ClassCastException. Keys are handled in list order and each costs one count request to the
	 * server.
	 */
	public static IDistribution createDistribution(WSClientHelper.IWSClient client, IDistributionValueMetaData metaData) throws MetricsException {
		List keys = metaData.getKeys();
		List<IDistributionValue> distValues = new ArrayList<IDistributionValue>(keys.size());
		Iterator iter = keys.iterator();
		while (iter.hasNext()){
			String key = (String) iter.next();
			IQueryValueMetaData valueMetaData = (IQueryValueMetaData) metaData.getValueMetaData(key);
			// The stored query is counted as written, with no project filter added.
			int count = getItemQuerySize(client, valueMetaData.getQuery());
			IntValue intValue = new IntValue(count);
			intValue.setMetaData(valueMetaData);
			DistributionValue distVal = new DistributionValue(intValue, null, key);
			distVal.setMetaData(valueMetaData);
			distValues.add(distVal); 
		}
		
		// The distribution keeps the caller's metadata, while each value carries its own per-key
		// metadata.
		Distribution result = new Distribution(distValues.toArray(new IDistributionValue[distValues.size()]));
		result.setMetaData(metaData);
		return result;

	}


	
	/**
	 * Returns null for an empty array, not an empty distribution. Unlike the metadata overload,
	 * the result gets no distribution-level metadata; each value gets a QueryValueMetaData built
	 * from the query's name and text, and the query's id becomes its key.
	 */
	public static IDistribution createDistribution(WSClientHelper.IWSClient client, NamedQuery[] namedQueries) throws MetricsException {
		if (namedQueries.length == 0) {
			return null;
		}
		IDistributionValue[] distValues = new IDistributionValue[namedQueries.length];
		for (int i = 0; i < namedQueries.length; i++) {
			NamedQuery namedQuery = namedQueries[i];
			int count = getItemQuerySize(client, namedQuery.getQuery());
	        IntValue intValue = new IntValue(count);
	        intValue.setMetaData(new QueryValueMetaData(namedQuery.getName(), null, null, namedQuery.getQuery()));
			distValues[i] = new DistributionValue(intValue, null, namedQuery.getId());
	        ((DistributionValue) distValues[i]).setMetaData(intValue.getMetaData());
		}
		return new Distribution(distValues);
	}

	/**
	 * A null result from an empty array is passed through without a score set.
	 */
	public static IDistribution createDistribution(WSClientHelper.IWSClient client, NamedQuery[] namedQueries, double score) throws MetricsException {
		Distribution distribution = (Distribution) createDistribution(client, namedQueries);
		if (distribution != null) {
			distribution.setScore(score);
		}
		return distribution;
	}

	/**
	 * The item must belong to a project, as its project id scopes the check. Unresolvable items
	 * return false without any server call. Otherwise the check counts items matching
	 * "id:<itemId>" AND the coverage query inside the item's own project, and any count above zero
	 * means the item matches.
	 */
	public static boolean satisfiesQuery(WSClientHelper.IWSClient wsClient, WorkItem item, String coverageQuery) throws MetricsException {
		if (item.isUnresolvable()) {
			return false;
		}
		String itemId = item.getId();
		String projectId = item.getProject().getId();
		String query = QueryUtils.andQuery(
				"id" + QueryUtils.FIELD + itemId, 
				coverageQuery);
		// adjust the query by project and execute it
		return (QueryUtils.getItemQuerySize(wsClient, QueryUtils.adjustQuery(query, projectId)) > 0);
	}

	/**
	 * Fetches the item by URI first, so each check costs two server requests.
	 */
	public static boolean satisfiesQuery(WSClientHelper.IWSClient wsClient, SubterraURI subterraURI, String coverageQuery) throws MetricsException {
		try {
			return satisfiesQuery(
					wsClient,
					wsClient.getTrackerService().getWorkItemByUri(subterraURI.toString()),
					coverageQuery);
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}

	}
	
	/**
	 * Generates a date range query. A null value is treated as an open end of the range,
	 * e.g. to->null means an open high range. At most one of the dates may be null.
	 * @param from start date (inclusive)
	 * @param to end date (inclusive)
	 * @return a query for date
	 */
	public static String fromToDateOnlyQuery(Date from, Date to) {
		// Exactly one null is allowed; when both are null no range could be built.
		if (from == null && to == null) {
			throw new IllegalArgumentException("both from and to cannot be null");
		}
		// The literal fallbacks stand for the open end of the range in the same eight-digit form
		// as formatted dates.
		String fromStr = from == null ? "19700000" : formatDateOnly(from);
		String toStr = to == null ? "30000000" : formatDateOnly(to);
		return "[" + fromStr + " TO " + toStr + "]";
	}
	
	/**
	 * Shared by every caller; SimpleDateFormat alone is not safe for concurrent use, so the static
	 * instance is held only through the wrapper.
	 */
	private static final DateFormat DATE_ONLY_FORMAT = new ThreadSafeDateFormatWrapper(new SimpleDateFormat("yyyyMMdd"));
	
	/**
	 * Formats a date in the yyyyMMdd pattern
	 */
	public static String formatDateOnly(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("date is null");
		}
		return DATE_ONLY_FORMAT.format(date);
	}

}
