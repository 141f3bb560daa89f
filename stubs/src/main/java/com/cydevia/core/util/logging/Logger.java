// Stand-in for the maker's utility library (not served by any registry): a logger, here over log4j.
package com.cydevia.core.util.logging;

public class Logger {

	private final org.apache.log4j.Logger log;

	private Logger(org.apache.log4j.Logger log) {
		this.log = log;
	}

	/**
	 * The logger of a class, or of the object's class for any other object.
	 */
	public static Logger getLogger(Object owner) {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		return new Logger(org.apache.log4j.Logger.getLogger(type));
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public void debug(Object message) {
		log.debug(message);
	}

	public void info(Object message) {
		log.info(message);
	}

	public void warn(Object message) {
		log.warn(message);
	}

	public void error(Object message) {
		log.error(message);
	}

	public void error(Object message, Throwable t) {
		log.error(message, t);
	}
}
