package com.syvavo.ads.config;

public class InvalidConfigException extends Exception
{

	/**
	 * Static: the message set by the latest constructor call is returned by every instance,
	 * including ones built earlier.
	 */
	private static String message = "Invalid configuration, please check your configuration settings";
	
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
