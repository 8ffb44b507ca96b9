/*
 * A checked FLException subtype whose constructors pass message and cause straight up; toString
 * returns only the message, with no class-name prefix.
 */
package com.cyveno.pub.base;

public class ActionException extends FLException {
	private static final long serialVersionUID = 1L;

public ActionException(String msg, Throwable innerException) {
    super(msg, innerException);
  }
   public ActionException(String msg) {
    super(msg);
  }
   public ActionException() {
    super();
  }
   public String toString(){
    return this.getMessage();
  }
}
