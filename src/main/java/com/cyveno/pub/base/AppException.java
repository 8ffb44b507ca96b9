/*
 * A checked FLException subtype that adds no state; toString returns only the message rather than
 * the class name plus message.
 */
package com.cyveno.pub.base;

public class AppException extends FLException {
	private static final long serialVersionUID = 1L;

public AppException(String msg, Throwable innerException) {
    super(msg, innerException);
  }
   public AppException(String msg) {
    super(msg);
  }
   public AppException() {
    super();
  }
   public String toString(){
    return this.getMessage();
  }
}
