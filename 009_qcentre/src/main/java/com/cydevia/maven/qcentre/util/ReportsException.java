/*
 * Checked exception for report storage and parsing failures, optionally wrapping the underlying
 * cause.
 */
package com.cydevia.maven.qcentre.util;

public class ReportsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportsException(Exception e) {
		super(e);
	}
	
	public ReportsException(String message) {
		super(message);
	}
	
	public ReportsException(String message, Exception e) {
		super(message, e);
	}
	
}
