/*
 * Root checked exception that the Action, App and Sys exceptions extend; toString returns only the
 * message, which is null when built with no arguments.
 */
package com.cyveno.pub.base;

public class FLException extends Exception {
	private static final long serialVersionUID = 1L;

public FLException(String msg, Throwable innerException) {
    super(msg, innerException);
  }
   public FLException(String msg) {
    super(msg);
  }
   public FLException() {
    super();
  }
   public String toString(){
    return this.getMessage();
  }
}
