/*
 * getHandler creates one instance on first call and returns it afterwards, and the private
 * constructor leaves no other way to get one. Its uncaught-exception callback ignores the thread
 * and throwable it receives.
 */
package com.zendaren.exceptionhandler;

public class UncaughtExceptionHandler extends DivineExceptionHandler implements Thread.UncaughtExceptionHandler{

	private static final long serialVersionUID = 5166081732018691672L;
	private static UncaughtExceptionHandler handler=null;
	private UncaughtExceptionHandler() {
		
	}
	public static Thread.UncaughtExceptionHandler getHandler() {
		if(handler==null)
			handler=new UncaughtExceptionHandler();
		return handler;
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Uncaught exceptions are silently ignored
	}

}
