package com.sysazo.config.core.scenario;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes a scenario context as one JSON object, one member per context entry, for an external
 * program to read.
 */
public class ScenarioContextSerializer {

	private final Writer writer;
	/**
	 * serializeNulls keeps entries with a null value as JSON null members instead of dropping
	 * them.
	 */
	private final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

	public ScenarioContextSerializer(Writer writer) {
		this.writer = writer;
	}

	public void serialize(Map<String, Object> context) throws IOException {
		JsonObject root = new JsonObject();
		// Members are written in the map's iteration order.
		for (Map.Entry<String, Object> entry : context.entrySet()) {
			root.add(entry.getKey(), gson.toJsonTree(entry.getValue()));
		}
		gson.toJson(root, writer);
		// Flushed but not closed; the caller owns the writer.
		writer.flush();
	}
}
