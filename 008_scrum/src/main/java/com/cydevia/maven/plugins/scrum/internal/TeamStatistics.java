/*
 * Computes one team's sprint figures once, in the constructor, by querying the tracker web service
 * and storing each result in a final field that the getters only read back. Each configured query
 * is narrowed to the team, then work is summed either as story points or as durations in days,
 * depending on the configured work calculation type. Figures that do not apply to the chosen mode
 * or sprint phase stay null. The story points of a top-level item are split into done and
 * remaining by the share of its child items' initial estimates that are still open.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.types.duration.DurationTime;
import com.cydevia.core.util.types.duration.DurationTimeFactory;
import com.cydevia.core.util.variables.ObjectHelper;
import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.ISprintStatistics;
import com.cydevia.maven.plugins.scrum.SprintPhase;
import com.cydevia.maven.plugins.scrum.WorkCalculationType;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

public class TeamStatistics extends AbstractStatistics implements ISprintStatistics.ITeamStatistics
	{
	private final IScrumConfig.ITeam team;
	/**
	 * Null unless the sprint phase is start.
	 */
	private final Float estimatedPlannedWork;
	private final float remainingPlannedWork;
	/**
	 * This and the next field are set only in story-point mode and are null otherwise.
	 */
	private final Float velocity;
	private final Float normalizedVelocity;
	private final int doneItems;
	private final int doneUserStories;
	/**
	 * This and computedFocusFactor are set only in duration mode and are null in story-point mode.
	 */
	private final Float estimatedPlannedDone;
	private final Float estimatedFocusFactor;
	private final Float computedFocusFactor;

	public TeamStatistics(IScrumConfig config, IScrumConfig.ITeam team) throws RemoteException
		{
		super(config);
		this.team = team;

		getLog().info("computing team statistics for team " + team);

		boolean useStoryPoints = config.getWorkCalculationType() == WorkCalculationType.storyPoints;
		// Each query is the configured query ANDed with the team query, both wrapped in
		// parentheses so that OR clauses inside either one keep their scope, and the result is
		// passed through expandQuery.
		String plannedQuery = expandQuery("(" + config.getPlannedQuery() + ") AND (" + team.getTeamQuery() + ")");
		String plannedDoneQuery = expandQuery("(" + config.getPlannedDoneQuery() + ") AND (" + team.getTeamQuery() + ")");
		String allDoneQuery = expandQuery("(" + config.getAllDoneQuery() + ") AND (" + team.getTeamQuery() + ")");

		boolean startPhase = getConfig().getSprintPhase() == SprintPhase.start;
		if (startPhase)
			{
			estimatedPlannedWork = computeEstimatedPlannedWork(plannedQuery);
			// In duration mode the estimated focus factor is the estimated work divided by team
			// capacity, e.g. 40 over a capacity of 50 gives 0.8.
			if (!useStoryPoints)
				estimatedFocusFactor = estimatedPlannedWork / team.getTeamCapacity();
			else
				estimatedFocusFactor = null;
			}
		else
			{
			estimatedPlannedWork = null;
			estimatedFocusFactor = null;
			}


		WorkPoints plannedWorkPoints = computePlannedWork(plannedQuery);
		remainingPlannedWork = plannedWorkPoints.remaining;
		if (useStoryPoints)
			{
			velocity = plannedWorkPoints.done;
			float teamCapacity = team.getTeamCapacity();
			// Day length is read as milliseconds and converted to hours (/1000/60/60). For
			// example, a capacity of 10 with a day length of 28,800,000 gives 80, so 20 done
			// points yield 25. A zero capacity yields 0 instead of dividing.
			normalizedVelocity = teamCapacity != 0
					? plannedWorkPoints.done / (teamCapacity * config.getDayLength() / 1000f / 60 / 60) * 100
					: 0f;
			}
		else
			{
			normalizedVelocity = null;
			velocity = null;
			}

		// Index 0 holds the count of done top-level items, and index 1 holds the user stories
		// among them.
		int[] doneItemsResult = computeDoneItems(allDoneQuery);
		doneItems = doneItemsResult[0] /* doneItems */;
		doneUserStories = doneItemsResult[1] /* doneUSs */;

		if (!useStoryPoints)
			{
			// This sums sprintEstimate over the planned-done query, whereas the start-phase
			// estimate uses the planned query.
			estimatedPlannedDone = computeEstimatedPlannedQueryDuration(plannedDoneQuery);
			computedFocusFactor = estimatedPlannedDone / team.getTeamCapacity();
			}
		else
			{
			estimatedPlannedDone = null;
			computedFocusFactor = null;
			}
		}

	private float computeEstimatedPlannedWork(String plannedQuery) throws RemoteException
		{
		getLog().info("computing estimated planned work based on a query " + plannedQuery);

		boolean useStoryPoints = getConfig().getWorkCalculationType() == WorkCalculationType.storyPoints;
		if (useStoryPoints)
			return computeEstimatedPlannedQueryPoints(plannedQuery);
		else
			return computeEstimatedPlannedQueryDuration(plannedQuery);
		}

	/**
	 * Adds the storyPoints custom field of each matching item, passing 0 as the fallback to
	 * ObjectHelper.getInt. A null URI array yields 0.
	 */
	private float computeEstimatedPlannedQueryPoints(String query) throws RemoteException
		{
		float estimatedPlanned = 0f;

		TrackerWebService trackerWebService = getConfig().getTrackerWebService();
		String[] uris = trackerWebService.queryWorkItemUris(query, null);
		if (uris != null)
			for (String uri : uris)
				estimatedPlanned += ObjectHelper.getInt(trackerWebService.getCustomField(uri, "storyPoints").getValue(), 0);

		return estimatedPlanned;
		}

	/**
	 * Accumulates every item's sprintEstimate string into one DurationTime through addDuration,
	 * then converts the total to days.
	 */
	private float computeEstimatedPlannedQueryDuration(String query) throws RemoteException
		{
		getLog().info("computed estimated planned work based on a query " + query);

		DurationTime dt = DurationTimeFactory.durationTime();

		TrackerWebService trackerWebService = getConfig().getTrackerWebService();

		String[] uris = trackerWebService.queryWorkItemUris(query, null);
		if (uris != null)
			for (String uri : uris)
				{
				String sprintEstimate = (String)trackerWebService.getCustomField(uri, "sprintEstimate").getValue();
				addDuration(dt, sprintEstimate);
				}
		return getDurationInDays(dt);
		}

	/**
	 * A mutable pair of remaining and done work, used both as one item's result and as the running
	 * total in computeWorkPoints.
	 */
	private static final class WorkPoints
		{
		float remaining;
		float done;

		public WorkPoints(float remaining, float done)
			{
			this.remaining = remaining;
			this.done = done;
			}
		}

	/**
	 * In duration mode only remaining days are computed, so done is fixed at 0 and no velocity is
	 * derived from it.
	 */
	private WorkPoints computePlannedWork(String plannedQuery) throws RemoteException
		{
		getLog().info("computing planned work based on a query " + plannedQuery);

		boolean useStoryPoints = getConfig().getWorkCalculationType() == WorkCalculationType.storyPoints;
		if (useStoryPoints)
			return computeWorkPoints(plannedQuery);
		else
			return new WorkPoints(computeRemainingWorkDuration(plannedQuery), 0);
		}

	private WorkPoints computeWorkPoints(String query) throws RemoteException
		{
		WorkPoints ret = new WorkPoints(0, 0);

		TrackerWebService trackerWebService = getConfig().getTrackerWebService();

		WorkItem[] wis = trackerWebService.queryWorkItems(query, null, new String[]{"linkedWorkItems", "resolution"});
		if (wis != null)
			{
			// All URIs are gathered before the second loop so that isChild can test each item
			// against the complete result set. Items it reports as children are skipped, so their
			// work counts only through the top-level item.
			Set<String> wiUris = new HashSet<String>();
			for (WorkItem wi : wis)
				wiUris.add(wi.getUri());

			for (WorkItem wi : wis)
				{
				if (!isChild(wi, wiUris))
					{
					getLog().info("... top-level item: " + getObjectLabel(wi));
					WorkPoints wp = getWorkPoints(wi);
					ret.remaining += wp.remaining;
					ret.done += wp.done;
					}
				else
					{
					getLog().info("... ignored child: " + getObjectLabel(wi));
					}
				}
			}
		return ret;
		}

	/**
	 * Splits one item's story points into remaining and done using the ratio of open to total
	 * initial estimates of the items that link back to it with a parent-link role.
	 */
	private WorkPoints getWorkPoints(WorkItem wi) throws RemoteException
		{
		TrackerWebService trackerWebService = getConfig().getTrackerWebService();
		Set<String> parentLinkRoles = getConfig().getParentLinkRoles();
		String sprint = getConfig().getCurrentSprint();

		int storyPoints = ObjectHelper.getInt(trackerWebService.getCustomField(wi.getUri(), "storyPoints").getValue(), 0);

		DurationTime sumInitialEstimates = DurationTimeFactory.durationTime();
		DurationTime sumInitialEstimatesUnresolved = DurationTimeFactory.durationTime();
		LinkedWorkItem[] linkedWIs = trackerWebService.getBackLinkedWorkitems(wi.getUri());
		if (linkedWIs != null)
			{
			for (LinkedWorkItem linkedWIStruct : linkedWIs)
				{
				String linkRole = linkedWIStruct.getRole().getId();
				if (parentLinkRoles.contains(linkRole))
					{
					WorkItem linkedWI = trackerWebService.getWorkItemByUriWithFields(linkedWIStruct.getWorkItemURI(),
							new String[]{"initialEstimate", "resolution", "status", "timePoint"});
					TimePoint linkedWITP = linkedWI.getTimePoint();
					// Because of operator precedence this reads as "unresolved, or scheduled in
					// the current sprint". Resolved children from other time points are left out
					// of both sums.
					if (linkedWI.getResolution() == null || linkedWITP != null && sprint.equals(linkedWITP.getId()))
						{
						String initialEstimate = linkedWI.getInitialEstimate();
						if (initialEstimate == null || initialEstimate.length() == 0)
							{
							// A missing estimate counts as one day, so the child still carries
							// weight in the ratio.
							initialEstimate = "1d";
							getLog().info("... linked item " + getObjectLabel(linkedWI) + " has empty initialEstimate");
							}
						addDuration(sumInitialEstimates, initialEstimate);

						// A child counts as open while it is unresolved or while its status id
						// lacks the verified- prefix, so resolved but unverified work stays
						// remaining.
						if (linkedWI.getResolution() == null || !linkedWI.getStatus().getId().startsWith("verified-"))
							{
							addDuration(sumInitialEstimatesUnresolved, initialEstimate);
							getLog().info("... undone linked item " + getObjectLabel(linkedWI)
									+ ": initialEstimate=" + initialEstimate
									+ ", status=" + getObjectLabel(linkedWI.getStatus())
									+ ", resolution=" + getObjectLabel(linkedWI.getResolution()));
							}
						else
							{
							getLog().info("... done linked item " + getObjectLabel(linkedWI)
									+ ": initialEstimate=" + initialEstimate
									+ ", status=" + getObjectLabel(linkedWI.getStatus())
									+ ", resolution=" + getObjectLabel(linkedWI.getResolution()));
							}
						}
					else
						{
						getLog().info("... skipped linked item from different timepoint " + getObjectLabel(linkedWI)
								+ ": timePoint=" + getObjectLabel(linkedWITP));
						}
					}
				}
			}
		float remainingWork;
		// With no counted children the item is all or nothing: if resolved it has 0 remaining,
		// otherwise all its story points remain. Otherwise, for example, 8 points with children of
		// 2d open and 2d verified gives 8 × 2/4 = 4 remaining.
		if (getDurationInDays(sumInitialEstimates) == 0)
			{
			if (wi.getResolution() != null)
				remainingWork = 0;
			else
				remainingWork = storyPoints;
			}
		else
			{
			remainingWork = (getDurationInDays(sumInitialEstimatesUnresolved) / getDurationInDays(sumInitialEstimates)) * storyPoints;
			}

		getLog().info("... remaining work is " + storyPoints + "*(" + sumInitialEstimatesUnresolved + ")/(" + sumInitialEstimates + ") = " + remainingWork);

		// Done is the complement of remaining, so the two always add up to the item's story
		// points.
		float doneWork = storyPoints - remainingWork;
		getLog().info("... done work is " + storyPoints + "-" + remainingWork + " = " + doneWork);

		return new WorkPoints(remainingWork, doneWork);
		}

	/**
	 * Returns {doneItems, doneUserStories}. An item is not counted when any of its parent-role
	 * links points to an item whose time point is the current sprint, because that parent already
	 * stands for it. The loop stops at the first such link.
	 */
	private int[] computeDoneItems(String allDoneQuery) throws RemoteException
		{
		getLog().info("computing number of done items and user stories based on a query " + allDoneQuery);

		int doneItems = 0;
		int doneUserStories = 0;

		TrackerWebService trackerWebService = getConfig().getTrackerWebService();
		Set<String> parentLinkRoles = getConfig().getParentLinkRoles();
		String sprint = getConfig().getCurrentSprint();
		String userStoryType = getConfig().getUserStoryType();

		WorkItem[] wis = trackerWebService.queryWorkItems(allDoneQuery, null, new String[]{"type", "linkedWorkItems"});
		if (wis != null)
			{
			for (WorkItem wi : wis)
				{
				boolean root = true;
				LinkedWorkItem[] linkedWIs = wi.getLinkedWorkItems();
				if (linkedWIs != null)
					{
					for (LinkedWorkItem linkedWIStruct : linkedWIs)
						{
						String linkRole = linkedWIStruct.getRole().getId();
						if (parentLinkRoles.contains(linkRole))
							{
							WorkItem linkedWI = trackerWebService.getWorkItemByUriWithFields(linkedWIStruct.getWorkItemURI(), new String[]{"timePoint"});
							TimePoint linkedTP = linkedWI.getTimePoint();
							if (linkedTP != null && sprint.equals(linkedTP.getId()))
								{
								root = false;
								break;
								}
							}
						}
					}
				if (root)
					{
					getLog().info("... done item: " + getObjectLabel(wi));
					doneItems++;
					// Items without a type are counted as done items but never as user stories.
					if (wi.getType() != null && userStoryType.equals(wi.getType().getId()))
						doneUserStories++;
					}
				}
			}
		return new int[]{doneItems, doneUserStories};
		}

	@Override
	public IScrumConfig.ITeam getTeam()
		{
		return team;
		}

	@Override
	public Float getEstimatedPlannedWork()
		{
		return estimatedPlannedWork;
		}

	@Override
	public float getRemainingPlannedWork()
		{
		return remainingPlannedWork;
		}

	@Override
	public Float getVelocity()
		{
		return velocity;
		}

	@Override
	public Float getNormalizedVelocity()
		{
		return normalizedVelocity;
		}

	@Override
	public int getDoneItems()
		{
		return doneItems;
		}

	@Override
	public int getDoneUserStories()
		{
		return doneUserStories;
		}

	@Override
	public Float getEstimatedPlannedDone()
		{
		return estimatedPlannedDone;
		}

	@Override
	public Float getEstimatedFocusFactor()
		{
		return estimatedFocusFactor;
		}

	@Override
	public Float getComputedFocusFactor()
		{
		return computedFocusFactor;
		}
	}
