/*
 * Collects the string keys used to write query text and name the fields requested from work items,
 * projects, users, categories, time points, revisions, attachments and priority options.
 * QueryUtils builds its project filter from WORKITEM_KEY_PROJECT and PROJECT_KEY_ID, and its
 * unresolved-only filter from QUERY_HAS_VALUE. Several keys share the value "id", so code
 * comparing them by value cannot tell which object type a key belongs to.
 */
package com.cydevia.maven.qcentre.util;

public final class QueryConstants {

    @Deprecated
	public static final String QUERY_UNASSIGNED_VALUE = "######NULL";
	/**
	 * Used as a field prefix, as in "HAS_VALUE:resolution", to match items where that field is
	 * set; QueryUtils negates it to find unresolved items.
	 */
	public static final String QUERY_HAS_VALUE = "HAS_VALUE";
	
	/**
	 * Prototype name paired with the WORKITEM_KEY_ constants below.
	 */
	public static final String WORKITEM_PROTO = "WorkItem";
	public static final String WORKITEM_KEY_ID = "id";
	public static final String WORKITEM_KEY_PROJECT = "project";
	public static final String WORKITEM_KEY_RESOLUTION = "resolution";
	public static final String WORKITEM_KEY_UPDATED = "updated";
	public static final String WORKITEM_KEY_INITIAL_ESTIMATE = "initialEstimate";
	public static final String WORKITEM_KEY_TIME_SPENT = "timeSpent";
	public static final String WORKITEM_KEY_REMAINING_ESTIMATE = "remainingEstimate";
	public static final String WORKITEM_KEY_ASSIGNEE = "assignee";
	public static final String WORKITEM_KEY_CATEGORIES = "categories";
	public static final String WORKITEM_KEY_TIME_POINT = "timePoint";
	public static final String WORKITEM_KEY_PRIORITY = "priority";
	public static final String WORKITEM_KEY_TYPE = "type";
	public static final String WORKITEM_KEY_AUTHOR = "author";
	public static final String WORKITEM_KEY_ATTACHMENTS = "attachments";
	public static final String WORKITEM_KEY_LINKED_WORK_ITEMS = "linkedWorkItems";
	
	/**
	 * Joined after WORKITEM_KEY_PROJECT and a dot, giving "project.id:<projectId>" in
	 * QueryUtils.adjustQuery.
	 */
	public static final String PROJECT_KEY_ID = "id";	
	public static final String USER_KEY_ID = "id";
	public static final String CATEGORY_KEY_ID = "id";
	public static final String TIMEPOINT_KEY_ID = "id";
	public static final String TIMEPOINT_KEY_TIME = "time";
	
	public static final String REVISION_PROTO = "Revision";
	public static final String ATTACHMENT_KEY_FILE_NAME = "fileName";
	
	public static final String PRIORITY_OPT_PROPERTY_KEY_STD_OPTION_ID = "standardOptionId";
	
	/**
	 * Key for linked work items in a Revision item
	 */
	public static final String REVISION_KEY_LINKED_WORK_ITEMS = "linkedWorkItems";
}
