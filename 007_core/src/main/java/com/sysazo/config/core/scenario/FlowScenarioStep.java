/*
 * Contract for steps that run their own child steps: one form reports progress to a handler and
 * returns a result type, the other returns a result XML string.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.api.EngineExecutor;
import com.sysazo.config.api.MessageHandler;

import java.io.File;
import java.util.Map;

public interface FlowScenarioStep {

	public ScenarioStepResultType executeStep(EngineExecutor engineExecutor, Map<String, Object> context, File root, MessageHandler handler);

	public String executeStep(EngineExecutor engineExecutor, Map<String, Object> context, File root);
}
