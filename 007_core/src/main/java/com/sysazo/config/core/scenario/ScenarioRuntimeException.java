/*
 * An unchecked exception type for scenario errors; each constructor only passes its arguments on
 * to RuntimeException.
 */
package com.sysazo.config.core.scenario;

public class ScenarioRuntimeException extends RuntimeException
{

	public ScenarioRuntimeException()
	{
	}

	public ScenarioRuntimeException(String message)
	{
		super(message);
	}

	public ScenarioRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ScenarioRuntimeException(Throwable cause)
	{
		super(cause);
	}

	protected ScenarioRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
