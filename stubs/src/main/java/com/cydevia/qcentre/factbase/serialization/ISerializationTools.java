// Stand-in for the fact-base library (not served by any registry): a serializer of one kind of value.
package com.cydevia.qcentre.factbase.serialization;

public interface ISerializationTools {

	/**
	 * Written with each value this tool serializes, and looked up again on reading.
	 */
	Object getTypeId();

	boolean matchValue(Object value);

	String serialize(Object value);

	Object deserialize(String text);
}
