/*
 * Gauge value holding a non-null Subterra URI and printing it through the URI's toString.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.subterra.base.SubterraURI;

/**
 * Wraps Subterra URI as gauge value.
 */
public class SubterraURIValue extends AbstractValue implements IValue {

	private SubterraURI subterraURI;
	
	public SubterraURIValue(SubterraURI subterraURI) {
		this(subterraURI, null);
	}

	public SubterraURIValue(SubterraURI subterraURI, IValue target) {
		super(target);
		// Rejecting null here lets getAsString call toString on the URI without a null check.
		if (subterraURI == null) throw new NullPointerException("Null subterra URI not allowed");
		this.subterraURI = subterraURI;
	}
	
	public SubterraURI getSubterraURI() {
		return subterraURI;
	}
	
	public String getAsString() {
		return subterraURI.toString();
	}

}
