package com.syvavo.ads.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InvalidConfigExceptionTest {

	@Test
	public void eachExceptionKeepsItsOwnMessage() {
		InvalidConfigException credentials = new InvalidConfigException("Invalid Credentials, please check your configuration keys.");
		// Built only to show that a later exception leaves the first one's message as it was.
		new InvalidConfigException("Invalid request, please check your request keys.");

		assertEquals("Invalid Credentials, please check your configuration keys.", credentials.getMessage());
		// The no-argument constructor keeps its own default message.
		assertEquals("Invalid configuration, please check your configuration settings", new InvalidConfigException().getMessage());
	}
}
