/*
 * Logging contract with four levels (error, warn, info and debug), each accepting a message, a
 * throwable, or both, plus checks for whether debug and info output is enabled.
 */
package com.cyveno.log;

public interface Log {
	public abstract void error(String s);

	public abstract void warn(String s);

	public abstract void info(String s);

	public abstract void debug(String s);

	public abstract void error(Throwable e);

	public abstract void warn(Throwable e);

	public abstract void info(Throwable e);

	public abstract void debug(Throwable e);

	public abstract void error(String message, Throwable t);

	public abstract void warn(String message, Throwable t);

	public abstract void info(String message, Throwable t);

	public abstract void debug(String message, Throwable t);

	public abstract boolean isDebugEnabled();

	public abstract boolean isInfoEnabled();
}
