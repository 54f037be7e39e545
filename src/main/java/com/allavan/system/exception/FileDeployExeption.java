/*
 * Wraps a deployment failure described by a reason string, with an optional cause, and hands both
 * straight to the parent constructors.
 */
package com.allavan.system.exception;

/**
 * <code>FileDeployExeption</code>:
 * 
 */
public class FileDeployExeption extends DeployException{

	private static final long serialVersionUID = 2267866342171674794L;

	public FileDeployExeption(String reason){
		super(reason);
	}
	
	public FileDeployExeption(String reason, Throwable e){
		super(reason,e);
	}
	
	public String message(){
		return super.getMessage();
	}
}
