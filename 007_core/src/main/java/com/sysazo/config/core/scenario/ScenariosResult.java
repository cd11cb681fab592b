/*
 * Collects totals across all packs: all is increased once per scenario handled, and errorScenarios
 * receives the name of each failing scenario in the order it failed.
 */
package com.sysazo.config.core.scenario;

import java.util.ArrayList;
import java.util.List;

public class ScenariosResult
{
	private List<String> errorScenarios = new ArrayList<String>();
	private int all;

	public void addErrorScenario(String scenario)
	{
		errorScenarios.add(scenario);
	}

	public void increaseAll()
	{
		all++;
	}

	public List<String> getErrorScenarios()
	{
		return errorScenarios;
	}

	public void setErrorScenarios(List<String> errorScenarios)
	{
		this.errorScenarios = errorScenarios;
	}

	public int getAll()
	{
		return all;
	}

	public void setAll(int all)
	{
		this.all = all;
	}

}
