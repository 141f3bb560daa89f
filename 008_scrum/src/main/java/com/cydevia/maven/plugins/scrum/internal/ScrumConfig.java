/*
 * Reads a key/value IConfig once, in the constructor, into final fields and exposes them through
 * IScrumConfig getters, along with the log, tracker web service, project id and day length passed
 * in by the caller. Required keys go through getRequiredValue or getRequiredArrayValue, which
 * throw IllegalArgumentException naming the key, so a bad configuration fails at construction
 * rather than later. Prefixed map entries become IRelease and ITeam objects: anonymous classes
 * that capture per-item values in final locals and print as their name.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.maven.plugins.scrum.IConfig;
import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.SprintPhase;
import com.cydevia.maven.plugins.scrum.WorkCalculationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;

public class ScrumConfig implements IScrumConfig
	{

	/**
	 * Null when the current-sprint key is absent; lastSprint behaves the same way, and
	 * SprintStatistics uses it to decide whether to read last sprint's velocity.
	 */
	private final String currentSprint;

	private final String lastSprint;

	private final SprintPhase sprintPhase;

	private final String sprintStart;

	private final String sprintEnd;

	private final String plannedQuery;

	/**
	 * Required only when workCalculationType is duration; otherwise it may be null.
	 */
	private final String plannedDoneQuery;

	private final String allDoneQuery;

	private final List<ITeam> teams;

	private final List<IRelease> releases;

	private final String sprintDayStart;

	private final WorkCalculationType workCalculationType;

	/**
	 * Built from the parentLinkRoles array, so duplicate entries collapse into one.
	 */
	private final Set<String> parentLinkRoles;

	private final String userStoryType;

	private final String idealProgressLabel;

	private final String realProgressLabel;

	private final String realPredictionLabel;

	private final String releaseProgressLabel;

	private final String releasePredictionLabel;

	private final String releasePlanLabel;

	private final String releaseCapacityLabel;

	private final String releaseVelocityLabel;

	/**
	 * Defaults to 0 when teamCapacityFactor is not configured.
	 */
	private final float teamCapacityFactor;

	private final Log log;
    private final TrackerWebService trackerWebService;
    private final String projectId;
    private final long dayLength;


    public ScrumConfig( IConfig config, Log log, TrackerWebService trackerWebService, String projectId, long dayLength )
		{
		this.log = log;
		this.trackerWebService = trackerWebService;
        this.projectId = projectId;
        this.dayLength = dayLength;
		
		// log is assigned first because getLog() is called here, before any configuration is read.
		getLog().info( "interpreting configuration" );

		// valueOf needs the exact enum constant name, and any other text throws
		// IllegalArgumentException. The type is read first because it decides whether
		// plannedDoneQuery is required.
		workCalculationType = WorkCalculationType.valueOf( getRequiredValue( config, "workCalculationType" ) );
		plannedQuery = getRequiredValue( config, "plannedQuery" );
		if ( workCalculationType == WorkCalculationType.duration )
			{
			plannedDoneQuery = getRequiredValue( config, "plannedDoneQuery" );
			}
		else
			{
			plannedDoneQuery = config.getValue( "plannedDoneQuery", null );
			}
		allDoneQuery = getRequiredValue( config, "allDoneQuery" );
		parentLinkRoles = new HashSet<String>( Arrays.asList( getRequiredArrayValue( config, "parentLinkRoles" ) ) );
		userStoryType = getRequiredValue( config, "userStoryType" );

		idealProgressLabel = getRequiredValue( config, "idealProgressLabel" );
		realProgressLabel = getRequiredValue( config, "realProgressLabel" );
		realPredictionLabel = getRequiredValue( config, "realPredictionLabel" );

		releaseProgressLabel = getRequiredValue( config, "releaseProgressLabel" );
		releasePredictionLabel = getRequiredValue( config, "releasePredictionLabel" );

		releasePlanLabel = getRequiredValue( config, "releasePlanLabel" );
		releaseCapacityLabel = getRequiredValue( config, "releaseCapacityLabel" );
		releaseVelocityLabel = getRequiredValue( config, "releaseVelocityLabel" );

		currentSprint = config.getValue( "current-sprint", null );
		// Same rule as workCalculationType: the text must match a SprintPhase constant exactly.
		sprintPhase = SprintPhase.valueOf( getRequiredValue( config, "sprint-phase" ) );
		sprintDayStart = getRequiredValue( config, "sprintDayStart" );
		sprintStart = getRequiredValue( config, "sprint-start" );
		sprintEnd = getRequiredValue( config, "sprint-end" );
		lastSprint = config.getValue( "last-sprint", null );
		// Non-numeric text throws NumberFormatException; the default string "0" gives 0.0.
		teamCapacityFactor = Float.parseFloat( config.getValue( "teamCapacityFactor", "0" ) ); //$NON-NLS-1$ //$NON-NLS-2$

		// Both maps are looked up by release name, but only the releaseQuery entries create
		// releases, so a name that appears only under plannedSprintsToRelease is ignored.
		Map<String, String> releaseQueries = config.getMapValue( "releaseQuery:" );
		Map<String, String> plannedSprintsToReleases = config.getMapValue( "plannedSprintsToRelease:" );
		releases = new ArrayList<IRelease>();
		for ( String releaseName : releaseQueries.keySet() )
			{
			// Copied into final locals so the anonymous IRelease below can capture them.
			final String capturedReleaseName = releaseName;
			final String capturedReleaseQuery = releaseQueries.get( releaseName );
			// A missing entry gives 0: a release with a query but no plannedSprintsToRelease value
			// reports 0 planned sprints.
			final int capturedPlannedSprintsToRelease = parseInt( plannedSprintsToReleases.get( releaseName ), 0 );

			IRelease release = new IRelease()
				{

				public String getReleaseQuery()
					{
					return capturedReleaseQuery;
					}

				public int getPlannedSprintsToRelease()
					{
					return capturedPlannedSprintsToRelease;
					}

				public String getName()
					{
					return capturedReleaseName;
					}

				@Override
				public String toString()
					{
					return getName();
					}
				};
			releases.add( release );
			}

		// At least one team name is required. Teams come from this array, so a teamQuery or
		// team-capacity entry whose name is not listed is ignored, and a listed team without a
		// teamQuery entry gets a null query.
		String[] teamNames = getRequiredArrayValue( config, "teams" );
		Map<String, String> teamQueries = config.getMapValue( "teamQuery:" );
		Map<String, String> teamCapacities = config.getMapValue( "team-capacity:" );
		teams = new ArrayList<ITeam>();
		for ( String teamName : teamNames )
			{
			final String capturedTeamName = teamName;
			final String capturedTeamQuery = teamQueries.get( teamName );
			// For example, teams A and B with only A=10 configured get capacities 10 and 0.
			final float capturedTeamCapacity = parseFloat( teamCapacities.get( teamName ), 0f );
			ITeam team = new ITeam()
				{
				public String getTeamQuery()
					{
					return capturedTeamQuery;
					}


				public float getTeamCapacity()
					{
					return capturedTeamCapacity;
					}

				public String getName()
					{
					return capturedTeamName;
					}

				@Override
				public String toString()
					{
					return getName();
					}
				};
			teams.add( team );
			}
		}

	/**
	 * Returns def only for null; an empty or non-numeric string throws NumberFormatException.
	 */
	private static float parseFloat( String str, float def )
		{
		if ( str == null )
			{
			return def;
			}
		return Float.parseFloat( str );
		}

	/**
	 * Works like parseFloat but for integers: null gives def, and other unparseable text throws
	 * NumberFormatException.
	 */
	private static int parseInt( String str, int def )
		{
		if ( str == null )
			{
			return def;
			}
		return Integer.parseInt( str );
		}

	/**
	 * Whitespace-only values count as missing, so "  " throws just like an absent key; a non-blank
	 * value is returned untrimmed.
	 */
	private static String getRequiredValue( IConfig config, String key )
		{
		String value = config.getValue( key, null );
		if ( value == null || value.trim().length() == 0 )
			throw new IllegalArgumentException( "Config value '" + key + "' is required" ); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
		}

	/**
	 * A null array and a zero-length array both count as missing.
	 */
	private static String[] getRequiredArrayValue( IConfig config, String key )
		{
		String[] value = config.getArrayValue( key );
		if ( value == null || value.length == 0 )
			throw new IllegalArgumentException( "Config value '" + key + "' is required" ); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
		}

	public String getCurrentSprint()
		{
		return currentSprint;
		}

	public String getLastSprint()
		{
		return lastSprint;
		}

	public SprintPhase getSprintPhase()
		{
		return sprintPhase;
		}

	public String getSprintStart()
		{
		return sprintStart;
		}

	public String getSprintEnd()
		{
		return sprintEnd;
		}

	public String getPlannedQuery()
		{
		return plannedQuery;
		}

	public String getPlannedDoneQuery()
		{
		return plannedDoneQuery;
		}

	public String getAllDoneQuery()
		{
		return allDoneQuery;
		}

	/**
	 * Returns the field itself, in the order of the teams array.
	 */
	public List<ITeam> getTeams()
		{
		return teams;
		}

	public List<IRelease> getReleases()
		{
		return releases;
		}

	public String getSprintDayStart()
		{
		return sprintDayStart;
		}

	public WorkCalculationType getWorkCalculationType()
		{
		return workCalculationType;
		}

	public Set<String> getParentLinkRoles()
		{
		return parentLinkRoles;
		}

	public String getUserStoryType()
		{
		return userStoryType;
		}

	public String getIdealProgressLabel()
		{
		return idealProgressLabel;
		}

	public String getRealProgressLabel()
		{
		return realProgressLabel;
		}

	public String getRealPredictionLabel()
		{
		return realPredictionLabel;
		}

	public String getReleaseProgressLabel()
		{
		return releaseProgressLabel;
		}

	public String getReleasePredictionLabel()
		{
		return releasePredictionLabel;
		}

	public String getReleasePlanLabel()
		{
		return releasePlanLabel;
		}

	public String getReleaseCapacityLabel()
		{
		return releaseCapacityLabel;
		}

	public String getReleaseVelocityLabel()
		{
		return releaseVelocityLabel;
		}

	public float getTeamCapacityFactor()
		{
		return teamCapacityFactor;
		}

	public Log getLog()
		{
		return log;
		}

    @Override
    public TrackerWebService getTrackerWebService()
        {
        return trackerWebService;
        }

    @Override
    public String getProjectId()
        {
        return projectId;
        }

    @Override
    public long getDayLength()
        {
        return dayLength;
        }

	}
