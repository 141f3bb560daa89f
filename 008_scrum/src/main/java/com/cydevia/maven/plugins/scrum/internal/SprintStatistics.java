/*
 * Computes sprint statistics once, in the constructor: one ITeamStatistics per configured team and
 * one IReleaseStatistics per release, built through overridable factory methods, plus two totals
 * across teams. Results are held in final fields and returned by the getters.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.IScrumFactBase;
import com.cydevia.maven.plugins.scrum.ISprintStatistics;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class SprintStatistics implements ISprintStatistics
	{

	private final IScrumConfig config;

	private final List<ITeamStatistics> teamStatistics;

	private final List<IReleaseStatistics> releaseStatistics;

	private final float lastSprintVelocity;

	private final float teamCapacitySum;

	public SprintStatistics( IScrumConfig config, IScrumFactBase factBase ) throws RemoteException
		{
		this.config = config;

		config.getLog().info( "computing statistics" ); //$NON-NLS-1$

		String lastSprint = config.getLastSprint();
		float lastSprintVelocity = 0f;
		float teamCapacitySum = 0f;
		teamStatistics = new ArrayList<ITeamStatistics>();
		// Teams are processed in config order; for example, capacities 10 and 5.5 give a capacity
		// sum of 15.5.
		for ( IScrumConfig.ITeam team : config.getTeams() )
			{
			ITeamStatistics teamStats = createTeamStatistics( config, team );
			teamStatistics.add( teamStats );

			teamCapacitySum += team.getTeamCapacity();

			// Velocity is summed only when a last sprint is configured. A team with no stored
			// velocity adds nothing, so velocities 8 and none give 8. A stored value must be a
			// Float, or the cast throws ClassCastException.
			if ( lastSprint != null )
				{
				Float velocity = (Float) factBase.getSprintTeamValue( config.getLastSprint(), team, "velocity" );
				if ( null != velocity )
					{
					lastSprintVelocity += velocity;
					}
				}
			}
		this.lastSprintVelocity = lastSprintVelocity;
		this.teamCapacitySum = teamCapacitySum;

		releaseStatistics = new ArrayList<IReleaseStatistics>();
		for ( IScrumConfig.IRelease release : config.getReleases() )
			{
			IReleaseStatistics releaseStats = createReleaseStatistics( config, release );
			releaseStatistics.add( releaseStats );
			}
		}

	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialised.
	 */
	protected ITeamStatistics createTeamStatistics( IScrumConfig config, IScrumConfig.ITeam team ) throws RemoteException
		{
		return new TeamStatistics( config, team );
		}

	protected IReleaseStatistics createReleaseStatistics( IScrumConfig config, IScrumConfig.IRelease release ) throws RemoteException
		{
		return new ReleaseStatistics( config, release );
		}

	public IScrumConfig getScrumConfig()
		{
		return config;
		}

	public List<ITeamStatistics> getTeamStatistics()
		{
		return teamStatistics;
		}

	public List<IReleaseStatistics> getReleaseStatistics()
		{
		return releaseStatistics;
		}

	public float getLastSprintVelocity()
		{
		return lastSprintVelocity;
		}

	public float getTeamCapacitySum()
		{
		return teamCapacitySum;
		}

	}
