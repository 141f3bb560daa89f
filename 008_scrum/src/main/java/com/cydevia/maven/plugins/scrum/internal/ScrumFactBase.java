/*
 * Stores scrum statistics as facts in the scrum-data fact base of the configured project, loading
 * an existing one or creating one on construction. Each setter builds a slash-separated fact id,
 * hangs the fact under the root or under a sprint or release structure element created on first
 * use, and writes the value. Trend getters return a logging view over a trend element's value map.
 * Changes stay in memory until save() writes the fact base back through the repository.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.IScrumFactBase;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;

public class ScrumFactBase implements IScrumFactBase
	{

	private static final String FACTBASE_NAME = "scrum-data";

	private static final String PROVIDER = "scrum-statistics";

	private static final String SPRINT_PARENT_NAME = "sprint";

	private static final String RELEASE_PARENT_NAME = "release";

	private final IScrumConfig config;

	public ScrumFactBase( IScrumConfig config ) throws IOException
		{
		this.config = config;

		// createOrLoadFactBase is overridable and runs inside this constructor, so an override
		// sees its subclass's fields not yet initialised.
		fb = createOrLoadFactBase( config.getProjectId() );
		}

	protected IFactBase createOrLoadFactBase( String projectId ) throws IOException
		{
		// A null result means no stored fact base exists for this project, so an empty one is
		// created instead.
		IFactBase fb = FactBaseRepository.getFactBaseRepository().loadFactBase( FACTBASE_NAME, projectId, null, false );
		if ( fb == null )
			{
			fb = FactBaseFactory.getInstance().createFactBase( FACTBASE_NAME, projectId, "2009-10-12" ); //$NON-NLS-1$
			}
		return fb;
		}

	protected void storeFactBase( IFactBase fb ) throws IOException
		{
		FactBaseRepository.getFactBaseRepository().storeFactBase( fb, false, false );
		}

	private final FactBaseFactory factory = FactBaseFactory.getInstance();

	private final IFactBase fb;

	Log getLog()
		{
		return config.getLog();
		}

	/**
	 * A null id places the fact directly under the root. Otherwise the sprint or release element
	 * is looked up by name; if it is absent, it is created as a structure element directly beneath
	 * the root, with the root's tag.
	 */
	private IBaseElement getParentElement( String id, String type )
		{
		if ( id == null )
			{
			// top level
			return fb.getRootElement();
			}
		IBaseElement elem = fb.findElement( id );
		if ( elem == null )
			{
			// the given parent does not exist
			elem = factory.createStructureElement( id, PROVIDER, type, fb.getRootElement().getTag(), fb.getRootElement() );
			}
		return elem;
		}

	/**
	 * A null value returns before anything is touched, so no element is created and any existing
	 * value is left unchanged. The type string is used only when the element is first created.
	 */
	private void setSimpleFact( String id, String type, Object value, String parentId, String parentType )
		{
		if ( value == null )
			return;

		IBaseElement parentElem = getParentElement( parentId, parentType );
		// An element found under this id must be a value fact, or the cast throws
		// ClassCastException.
		IValueFactElement elem = (IValueFactElement) fb.findElement( id );
		if ( elem == null )
			{
			// the property is not yet defined
			elem = factory.createValueFactElement( id, PROVIDER, type, fb.getRootElement().getTag(), parentElem );
			}
		elem.setValue( value );
		getLog().info( "set " + id + ": " + value ); //$NON-NLS-1$ //$NON-NLS-2$
		}

	/**
	 * Returns null when no element has this id; reads never create elements.
	 */
	private Object getSimpleFact( String id )
		{
		IBaseElement baseElem = fb.findElement( id );
		if ( baseElem == null )
			{
			return null;
			}

		IValueFactElement elem = (IValueFactElement) fb.findElement( id );
		if ( elem == null )
			{
			return null;
			}

		return elem.getValue();
		}

	/**
	 * Creates the trend element on first use and sets its label only then, so a later call with a
	 * different label leaves the stored label unchanged. When clear is true, existing points are
	 * removed before the view is returned.
	 */
	private Map<String, Number> getTrendFact( final String id, String type, String label, boolean clear, String parentId, String parentType )
		{
		IBaseElement parentElem = getParentElement( parentId, parentType );

		ITrendValueFactElement trendElem = (ITrendValueFactElement) fb.findElement( id );
		if ( trendElem == null )
			{
			// the property is not yet defined
			trendElem = factory.createTrendValueFactElement( id, PROVIDER, type, fb.getRootElement().getTag(), parentElem );

			trendElem.setProperty( "label", label ); //$NON-NLS-1$
			}

		final Map<String, Number> trend = trendElem.getTrendValues();
		if ( clear )
			{
			trend.clear();
			}

		final Map<String, Number> wrappedTrend = trend;

		// Every method delegates to the map from getTrendValues. Only put logs the id, key and
		// value; putAll, remove and clear change entries without logging.
		return new Map<String, Number>()
			{

			public Collection<Number> values()
				{
				return wrappedTrend.values();
				}

			public int size()
				{
				return wrappedTrend.size();
				}

			public Number remove( Object key )
				{
				return wrappedTrend.remove( key );
				}

			public void putAll( Map<? extends String, ? extends Number> m )
				{
				wrappedTrend.putAll( m );
				}

			public Number put( String key, Number value )
				{
				getLog().info( "set " + id + "[" + key + "]: " + value ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return wrappedTrend.put( key, value );
				}

			public Set<String> keySet()
				{
				return wrappedTrend.keySet();
				}

			public boolean isEmpty()
				{
				return wrappedTrend.isEmpty();
				}

			public Number get( Object key )
				{
				return wrappedTrend.get( key );
				}

			public Set<java.util.Map.Entry<String, Number>> entrySet()
				{
				return wrappedTrend.entrySet();
				}

			public boolean containsValue( Object value )
				{
				return wrappedTrend.containsValue( value );
				}

			public boolean containsKey( Object key )
				{
				return wrappedTrend.containsKey( key );
				}

			public void clear()
				{
				wrappedTrend.clear();
				}
			};
		}

	public void setGlobalValue( String key, Object value )
		{
		setSimpleFact( key, key, value, null, null );
		}

	public void setSprintValue( String sprint, String key, Object value )
		{
		// Sprint S5 and key velocity give id S5/velocity, type velocity, under the sprint element
		// S5.
		setSimpleFact( sprint + "/" + key, key, value, sprint, SPRINT_PARENT_NAME ); //$NON-NLS-1$
		}

	public void setReleaseValue( IScrumConfig.IRelease release, String key, Object value )
		{
		setSimpleFact( release.getName() + "/" + key, key, value, release.getName(), RELEASE_PARENT_NAME ); //$NON-NLS-1$
		}

	public void setSprintTeamValue( String sprint, IScrumConfig.ITeam team, String key, Object value )
		{
		// Sprint S5, team A and key velocity give id S5/A/velocity. getSprintTeamValue reads the
		// same id, so the two formats must stay identical.
		setSimpleFact( sprint + "/" + team.getName() + "/" + key, team.getName() + "/" + key, value, sprint, SPRINT_PARENT_NAME ); //$NON-NLS-1$//$NON-NLS-2$
		}

	public void setSprintReleaseValue( String sprint, IScrumConfig.IRelease release, String key, Object value )
		{
		// The key comes before the release name, e.g. S5/done/R1.
		setSimpleFact( sprint + "/" + key + "/" + release.getName(), key + "/" + release.getName(), value, sprint, SPRINT_PARENT_NAME ); //$NON-NLS-1$//$NON-NLS-2$
		}

	public Map<String, Number> getSprintTeamTrend( String sprint, IScrumConfig.ITeam team, String key, String label, boolean clear )
		{
		// Team and key are joined with a hyphen: sprint S5, team A and key burndown give
		// S5/A-burndown.
		return getTrendFact( sprint + "/" + team.getName() + "-" + key, team.getName() + "-" + key, label, clear, sprint, SPRINT_PARENT_NAME ); //$NON-NLS-1$	//$NON-NLS-2$
		}

	public Map<String, Number> getReleaseTrend( IScrumConfig.IRelease release, String key, String label, boolean clear )
		{
		return getTrendFact( release.getName() + "/" + key, key, label, clear, release.getName(), RELEASE_PARENT_NAME ); //$NON-NLS-1$
		}

	/**
	 * Until this runs, all setter and trend changes exist only in the in-memory fact base.
	 */
	public void save() throws IOException
		{
		storeFactBase( fb );
		}

	public Object getSprintTeamValue( String sprint, IScrumConfig.ITeam team, String key )
		{
		return getSimpleFact( sprint + "/" + team.getName() + "/" + key );
		}

	}
