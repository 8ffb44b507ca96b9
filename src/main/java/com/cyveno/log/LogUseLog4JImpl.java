package com.cyveno.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * log4j implementation of Log. Each event names the class and method that called this wrapper,
 * not the wrapper itself.
 */
class LogUseLog4JImpl implements Log {

	private static final String FQCN = LogUseLog4JImpl.class.getName();

	private Logger log;

	public LogUseLog4JImpl(String loggerName) {
		log = Logger.getLogger(loggerName);
	}

	public LogUseLog4JImpl(Class clazz) {
		log = Logger.getLogger(clazz);
	}

	public void info(String message) {
		log.log(FQCN, Level.INFO, message, null);
	}

	public void warn(String message) {
		log.log(FQCN, Level.WARN, message, null);
	}

	public void error(String message) {
		log.log(FQCN, Level.ERROR, message, null);
	}

	public void debug(String message) {
		log.log(FQCN, Level.DEBUG, message, null);
	}

	public void info(String message, Throwable t) {
		log.log(FQCN, Level.INFO, message, t);
	}

	public void warn(String message, Throwable t) {
		log.log(FQCN, Level.WARN, message, t);
	}

	public void error(String message, Throwable t) {
		log.log(FQCN, Level.ERROR, message, t);
	}

	public void debug(String message, Throwable t) {
		log.log(FQCN, Level.DEBUG, message, t);
	}

	public void info(Throwable t) {
		this.info(t.getMessage(), t);
	}

	public void warn(Throwable t) {
		this.warn(t.getMessage(), t);
	}

	public void error(Throwable t) {
		this.error(t.getMessage(), t);
	}

	public void debug(Throwable t) {
		this.debug(t.getMessage(), t);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return log.isInfoEnabled();
	}
}
