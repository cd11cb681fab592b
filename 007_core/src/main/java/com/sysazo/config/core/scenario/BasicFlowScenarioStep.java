/*
 * Runs a nested group of scenario steps repeatedly and in parallel. A configured number of threads
 * each run the child steps a configured number of cycles, and each pass works on its own copy of
 * the caller's context. The flow ends as ERROR if any pass fails. Child results are recorded on
 * the shared ScenarioStep objects under a lock per step, so concurrent passes overwrite each
 * other's recorded result. The three-argument executeStep buffers all handler output and wraps it
 * in a result XML element.
 */
package com.sysazo.config.core.scenario;

import com.sysazo.config.api.BufferedMessageHandler;
import com.sysazo.config.api.EngineExecutor;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class BasicFlowScenarioStep extends ScenarioStep implements FlowScenarioStep{

	private List<ScenarioStep> steps = new ArrayList<ScenarioStep>();
	private int cycles;
	private int parallels;

	public BasicFlowScenarioStep(Node node) {
		super(node);

		// 2 and 1 are passed as the fallback values for the cycles and parallels attributes.
		this.cycles = DOMUtils.getIntParameter(node, "cycles", 2);
		this.parallels = DOMUtils.getIntParameter(node, "parallels", 1);

		List<Node> nodes = DOMUtils.getNodeChilds(node);
		for (Node n: nodes) {
			// Every child element becomes a plain ScenarioStep, so a flow nested inside a flow is
			// not run as a flow.
			this.steps.add(new ScenarioStep(n));
		}
	}

	public ScenarioStepResultType executeStep(final  EngineExecutor engineExecutor, final  Map<String, Object> context, final  File root, final  MessageHandler handler) {

		// Shared by all threads: a failed pass sets ERROR and nothing ever sets it back, so one
		// failure anywhere decides the outcome.
		final ScenarioStepResultHelper result = new ScenarioStepResultHelper(ScenarioStepResultType.OK);

			List<Thread> threads = new ArrayList<>();
			for (int j = 0; j < this.parallels; j++) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < BasicFlowScenarioStep.this.cycles; i++) {
						// A failed pass stops that pass's remaining steps, but the thread still
						// runs its later cycles; with cycles=2 and parallels=3, six passes run in
						// total.
						if (doContent(engineExecutor, context, root, handler)) {
							result.setResult(ScenarioStepResultType.ERROR);
						}
					}
				}
			};
			thread.start();
				threads.add(thread);
		}

		// All threads are joined before the result is read; an interrupted join is only printed,
		// and the loop moves on to the next thread.
		for (int j = 0; j < threads.size(); j++) {
			try {
				threads.get(j).join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return result.getResult();
	}

	protected boolean doContent(final  EngineExecutor engineExecutor, final  Map<String, Object> context, final  File root, final  MessageHandler handler) {
		// Each pass gets its own copy, so keys written by steps do not reach other passes or the
		// caller's context, though the values themselves are shared.
		Map<String, Object> localContext = cloneContext(context);
		for (ScenarioStep step : this.steps) {
			// The handler is shared by all threads, so messages from parallel passes interleave.
			handler.message("Executing step:" + step.getLabel(), null);

			if (executeStep(step, localContext, root, engineExecutor) == ScenarioStepResultType.ERROR) {

				handler.message(step.getResultLabel(), "error");
				handler.message(step.getResultBody(), "error");

				return true;

			} else {

				handler.message(step.getResultLabel(), null);
			}
		}

		return false;
	}

	@Override
	public String executeStep(EngineExecutor engineExecutor, Map<String, Object> context, File root) {
		BufferedMessageHandler bufferedMessageHandler = new BufferedMessageHandler();

		ScenarioStepResultType result = executeStep(engineExecutor, context, root, bufferedMessageHandler);

		// The result type name becomes the attribute, and the buffered output is entity-escaped so
		// that it can sit inside the element.
		return "<result result=\"" + result.name() + "\" label=\"Finished\">" + DOMUtils.stringToEntity(bufferedMessageHandler.getOutput()) + "</result>";
	}

	protected Map<String, Object> cloneContext(Map<String, Object> context) {

		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry: context.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
		}

		return map;
	}

	public ScenarioStepResultType executeStep(ScenarioStep scenarioStep, Map<String, Object> context, File root, EngineExecutor engineExecutor) {

		String result = null;
		Exception error = null;
		// The engine call runs outside the lock so that passes execute concurrently; only
		// recording the outcome is serialized.
		try {
			result = engineExecutor.execute(scenarioStep.getXmlContent(), root, context);
		} catch (Exception e) {
			error = e;
		}

		// Locking the step keeps setResult and the following getResultType as one unit, so this
		// call returns the type it just recorded.
		synchronized (scenarioStep) {
			try {
				if (error != null) {
					// Rethrowing inside the try sends an execution failure and a failure in
					// setResult down the same ERROR path.
					throw error;
				}
				scenarioStep.setResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				scenarioStep.setResultType(ScenarioStepResultType.ERROR);
				scenarioStep.setResultBody(StreamUtils.getExceptionStack(e));
			}

			return scenarioStep.getResultType();
		}
	}
}
