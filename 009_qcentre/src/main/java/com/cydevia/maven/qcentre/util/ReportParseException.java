/*
 * Signals that a stored report could not be parsed, naming its path and report id.
 */
package com.cydevia.maven.qcentre.util;

import com.cydevia.core.util.exceptions.IUserFriendlyException;
import com.cydevia.subterra.base.location.ILocation;

public class ReportParseException extends ReportsException implements IUserFriendlyException {

	private static final long serialVersionUID = 1L;

	public ReportParseException(ILocation path, ILocation reportId, Exception cause) {
		super("Could not parse report file: path=" + path + ", report=" + reportId, cause);
	}
}
