/*
 * Checked exception used across the module; its three constructors pass the message and cause
 * straight to Exception.
 */
package com.lanrovio.empconf.core.exception;

/**
 * Zookeeper模块对外异常
 *
 */
public class EMPConfExcepton extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EMPConfExcepton(String message){
		super(message);
	}
	
	public EMPConfExcepton(String message,Throwable e){
		super(message,e);
	}
	
	public EMPConfExcepton(Throwable e){
		super(e);
	}
}
