/*
 * Declares a checked exception type whose four constructors pass only their message and cause on
 * to Exception; UncaughtExceptionHandler extends it.
 */
package com.zendaren.exceptionhandler;

/**
 * Base exception type of the application
 *
 */
public class DivineExceptionHandler extends Exception {
	
	private static final long serialVersionUID = -8772401384689728518L;

	public DivineExceptionHandler() {
		
		super();
	}

	public DivineExceptionHandler(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		
	}

	public DivineExceptionHandler(String detailMessage) {
		super(detailMessage);
	}

	public DivineExceptionHandler(Throwable throwable) {
		super(throwable);
	}

}
