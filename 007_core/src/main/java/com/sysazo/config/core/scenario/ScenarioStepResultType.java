package com.sysazo.config.core.scenario;

/**
 * The outcomes of a scenario step; ScenarioRunner counts anything other than OK as an error.
 */
public enum ScenarioStepResultType
{
	OK, ERROR
}
