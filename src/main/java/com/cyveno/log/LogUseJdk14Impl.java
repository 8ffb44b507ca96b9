/*
 * Implements Log on java.util.logging, mapping error to SEVERE, warn to WARNING, info to INFO and
 * debug to CONFIG. Every call funnels into one of two private log methods. These find the first
 * stack frame outside this class, so the record names the real calling class and method rather
 * than this wrapper.
 */
package com.cyveno.log;

import java.util.logging.Level;
import java.util.logging.Logger;

class LogUseJdk14Impl implements Log {

	private Logger log;

	public LogUseJdk14Impl() {
		log = Logger.global;
	}

	public LogUseJdk14Impl(String loggerName) {
		log = Logger.getLogger(loggerName);
	}

	/**
	 * A null class falls back to the global logger instead of failing.
	 */
	public LogUseJdk14Impl(Class clazz) {
		if (clazz != null)
			log = Logger.getLogger(clazz.getName());
		else
			log = Logger.global;
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#info(java.lang.String)
	 */
	public void info(String message) {
		log(Level.INFO, message);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#warn(java.lang.String)
	 */
	public void warn(String message) {
		log(Level.WARNING, message);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#error(java.lang.String)
	 */
	public void error(String message) {
		log(Level.SEVERE, message);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#debug(java.lang.String)
	 */
	public void debug(String message) {
		log(Level.CONFIG, message);
	}

	public void info(String message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void warn(String message, Throwable t) {
		log(Level.WARNING, message, t);
	}

	public void error(String message, Throwable t) {
		log(Level.SEVERE, message, t);
	}

	public void debug(String message, Throwable t) {
		log(Level.CONFIG, message, t);
	}

	/**
	 * Any Throwable raised while logging is printed to stderr and swallowed, so logging never
	 * throws back to the caller.
	 */
	private void log(Level level, String message) {
		try {
			StackTraceElement caller = inferCaller();
			if (caller != null) {
				String callerClassName = caller.getClassName();
				String callerMethodName = caller.getMethodName();
				log.logp(level, callerClassName, callerMethodName, message);
			} else {
				log.log(level, message);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void log(Level level, String message, Throwable t) {
		try {
			StackTraceElement caller = inferCaller();
			if (caller != null) {
				String callerClassName = caller.getClassName();
				String callerMethodName = caller.getMethodName();
				log.logp(level, callerClassName, callerMethodName, message, t);
			} else {
				log.log(level, message, t);
			}
		} catch (Throwable tt) {
			tt.printStackTrace();
		}
	}

	/**
	 * <p> Get the first stack frame outside this class after its own frames
	 * 
	 * @return caller StackTraceElement
	 */
	private StackTraceElement inferCaller() {
		// Get the stack trace.
		StackTraceElement stack[] = new Throwable().getStackTrace();
		// Frame 0 belongs to inferCaller itself, so this first scan normally stops at once. It
		// only skips leading frames that are not from this class.
		int ix = 0;
		while (ix < stack.length) {
			StackTraceElement frame = stack[ix];
			String cname = frame.getClassName();
			if (cname.equals(LogUseJdk14Impl.class.getName())) {
				break;
			}
			ix++;
		}
		// Next, skip every frame of this class (inferCaller, log, the public level method) and
		// return the first other frame, for example the method that called info. Return null if no
		// such frame is found.
		while (ix < stack.length) {
			StackTraceElement frame = stack[ix];
			String cname = frame.getClassName();
			if (!cname.equals(LogUseJdk14Impl.class.getName())) {
				// We've found the relevant frame.
				return frame;
			}
			ix++;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		// Debug output is logged at CONFIG in this class, so debug counts as enabled whenever
		// CONFIG records would be logged.
		return this.log.isLoggable(Level.CONFIG);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return this.log.isLoggable(Level.INFO);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#debug(java.lang.Throwable)
	 */
	public void debug(Throwable t) {
		// t must not be null, since its message is read first. A null message is passed on as is.
		this.debug(t.getMessage(), t);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#error(java.lang.Throwable)
	 */
	public void error(Throwable t) {
		this.error(t.getMessage(), t);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#info(java.lang.Throwable)
	 */
	public void info(Throwable t) {
		this.info(t.getMessage(), t);
	}

	/* (non-Javadoc)
	 * @see com.cyveno.log.Log#warn(java.lang.Throwable)
	 */
	public void warn(Throwable t) {
		this.warn(t.getMessage(), t);
	}
}
