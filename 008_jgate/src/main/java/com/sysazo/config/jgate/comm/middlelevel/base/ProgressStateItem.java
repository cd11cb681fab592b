/*
 * Serializable progress report with an integer percent and a message, both filled through setters
 * and zero or null until set.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import java.io.Serializable;

public class ProgressStateItem implements Serializable {
	private int percent;
	private String message;

	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
