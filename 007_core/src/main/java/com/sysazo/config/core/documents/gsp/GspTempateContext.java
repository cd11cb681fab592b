package com.sysazo.config.core.documents.gsp;

import java.util.List;

/**
 * Хранит результирующую строку и список строк-элементов шаблона (кусков 
 * между скриптами java в шаблоне).
 * Используется для хранения контекста выполнения сгененрированного 
 * по шаблону коду) 
 */

public class GspTempateContext {
	private List<String> chunks;
	private StringBuffer buffer;

	public GspTempateContext(List<String> chunks) {
		this.chunks = chunks;
		buffer = new StringBuffer();
	}

	public GspTempateContext(List<String> chunks, StringBuffer buffer) {
		this.buffer = buffer;
		this.chunks = chunks;
	}

	/**
	 * Appends the value through StringBuffer.append(Object), so a null result is written as the
	 * text "null".
	 */
	public void outResult(Object res) {
		buffer.append(res);
	}

	/**
	 * Indexes outside the chunk list are ignored silently and nothing is appended.
	 */
	public void outChunk(int index) {
		if (index >= 0 && index < chunks.size()) {
			buffer.append(chunks.get(index));
		}
	}

	public String getResult() {
		return buffer.toString();
	}
}
