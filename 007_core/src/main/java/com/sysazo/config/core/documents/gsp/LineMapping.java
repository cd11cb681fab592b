/*
 * Maps generated-script line numbers to original template lines in a fixed array of 10000 entries,
 * so indices must lie in 0..9999; unset lines read as 0.
 */
package com.sysazo.config.core.documents.gsp;

public class LineMapping {
	int[] lines = new int[10000];
	int max = 0;

	public int getOriginalLine(int scriptLine) {
		return lines[scriptLine];
	}

	public int getMax() {
		return max;
	}

	public void setOriginalLine(int scriptLine, int originalLine) {
		// max stays one past the highest index set, e.g. 6 after setOriginalLine(5, 12).
		if (max <= scriptLine) {
			max = scriptLine + 1;
		}
		lines[scriptLine] = originalLine;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("---------------------");
		buffer.append("\r\n");
		buffer.append("In Script | Original");
		buffer.append("\r\n");
		buffer.append("---------------------");
		buffer.append("\r\n");
		for (int i = 0; i < max; i++) {
			buffer.append("Line ").append(i).append(" > ")
					.append(lines[i]);
			buffer.append("\r\n");
		}

		return buffer.toString();
	}
}
