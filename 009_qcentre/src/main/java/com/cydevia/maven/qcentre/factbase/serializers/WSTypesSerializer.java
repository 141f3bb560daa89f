/*
 * Serializes web-service user, project and project-group entities for the fact base, identifying
 * each by a normalized object id derived from its URI. register adds one instance to
 * FactBaseSerializationTool. matchValue accepts the three entity types plus the private WSObject
 * wrapper, and serialize turns a match into its id string. deserialize returns a WSObject holding
 * that string, so a deserialized value serializes back to exactly the same string without being
 * normalized again.
 */
package com.cydevia.maven.qcentre.factbase.serializers;

import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.qcentre.factbase.serialization.FactBaseSerializationTool;
import com.cydevia.qcentre.factbase.serialization.ISerializationTools;

public class WSTypesSerializer implements ISerializationTools {
	public static void register() {
		FactBaseSerializationTool.registerSerializator(new WSTypesSerializer());
	}
	
	/**
	 * Wrapper around a serialized URI.
	 */
	private static final class WSObject
	{
		/**
		 * URI identifying the object.
		 */
		private final String serializedURI;
		
		public WSObject(String serializedURI) 
		{ 
			this.serializedURI = serializedURI; 
		}
		
		/**
		 * @return the serializedURI
		 */
		public String getSerializedURI() { 
			return serializedURI; 
		}
	}
	
	
	@Override
	public Object getTypeId() 
	{
		return "data-instance";
	}
	
	@Override
	public boolean matchValue(Object value) 
	{
		if( value instanceof User ) 
		{
			return true;
		}
		else if( value instanceof Project ) 
		{
			return true;
		}
		else if( value instanceof ProjectGroup ) 
		{
			return true;
		}
		else if( value instanceof WSObject)
		{
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * Serialize WS Entity.
	 * Use Subterra URI for serialization
	 */
	private String serializeURI(String uri)
	{
		// Each of the three entity types passes its own URI string here, so all of them share one
		// id format.
		return WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(uri);
	}
	
	@Override
	public String serialize(Object value) 
	{
		if( value instanceof User ) 
		{
			return serializeURI( ((User)value).getUri() );
		}
		else if( value instanceof Project ) 
		{
			return serializeURI( ((Project)value).getUri() );
		}
		else if( value instanceof ProjectGroup ) 
		{
			return serializeURI( ((ProjectGroup)value).getUri() );
		}
		else if( value instanceof WSObject) 
		{
			return ((WSObject)value).getSerializedURI();
		}
		else
		{
			// Values that matchValue rejects have no string form here and yield null.
			return null;
		}
	}

	@Override
	public Object deserialize(String objectName)
	{
		// No lookup is done: the name is only wrapped, and getSerializedURI later returns it
		// unchanged.
		return new WSObject(objectName);
	}
}
