package com.sysazo.config.core.scenario;

/**
 * Wraps one ScenarioStepResultType that can be read and replaced after construction; it may hold
 * null.
 */
public class ScenarioStepResultHelper
{
	private ScenarioStepResultType result;
	
	public ScenarioStepResultHelper(ScenarioStepResultType result)
	{
		this.result = result;
	}

	public ScenarioStepResultType getResult()
	{
		return result;
	}

	public void setResult(ScenarioStepResultType result)
	{
		this.result = result;
	}	
}
