/*
 * Holds three flags for a method call: whether the request goes through a stream, whether the
 * response does, and whether progress is handled. The no-argument constructor leaves all three
 * false. The other constructor takes them in request, response, progress order.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

public class ProgressSwitchers {

	private boolean useStreamForRequest;
	private boolean useStreamForResponse;
	private boolean handleProgress;

	public ProgressSwitchers() {

	}

	public ProgressSwitchers(boolean useStreamForRequest, boolean useStreamForResponse, boolean handleProgress) {
		this.useStreamForRequest = useStreamForRequest;
		this.useStreamForResponse = useStreamForResponse;
		this.handleProgress = handleProgress;
	}

	public boolean isUseStreamForRequest() {
		return useStreamForRequest;
	}

	public void setUseStreamForRequest(boolean useStreamForRequest) {
		this.useStreamForRequest = useStreamForRequest;
	}

	public boolean isUseStreamForResponse() {
		return useStreamForResponse;
	}

	public void setUseStreamForResponse(boolean useStreamForResponse) {
		this.useStreamForResponse = useStreamForResponse;
	}

	public boolean isHandleProgress() {
		return handleProgress;
	}

	public void setHandleProgress(boolean handleProgress) {
		this.handleProgress = handleProgress;
	}

}
