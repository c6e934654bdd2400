package com.syvavo.ads.config;

public class InvalidConfigException extends Exception
{

	/**
	 * This exception's message: the one given to the constructor, else this default.
	 */
	private String message = "Invalid configuration, please check your configuration settings";
	
	public InvalidConfigException(){}
	
	public InvalidConfigException(String msg)
	{
		super(msg);
		message = msg;
	}
	
	
	@Override
	public String getMessage()
	{
		return message;
	}
	
	@Override
	public String toString()
	{
		return InvalidConfigException.class.getSimpleName() + " : " + message;
	}
}
