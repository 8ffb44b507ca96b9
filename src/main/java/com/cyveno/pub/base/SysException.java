/*
 * A checked FLException subtype used for wrapped system failures by the query classes; toString
 * returns only the message.
 */
package com.cyveno.pub.base;

public class SysException extends FLException {
	private static final long serialVersionUID = 1L;

public SysException(String msg, Throwable innerException) {
    super(msg, innerException);
  }
   public SysException(String msg) {
    super(msg);
  }
   public SysException() {
    super();
  }
   public String toString(){
    return this.getMessage();
  }
}
