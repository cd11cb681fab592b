/*
 * Runs one method call on a worker thread and records how it ends in a progress repository under
 * idOfProgress. run asks the receiver to invoke the call and passes itself in as the progress
 * handler. It then stores the outcome in one of three ways: as a stream registered in the calling
 * repository, as the returned object, or as the exception. While the call runs,
 * callingMethodInProgress adds progress entries until the stored state shows a user cancel. All
 * six fields must be set through the setters before run, because both methods use them.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressState;
import com.sysazo.config.jgate.comm.middlelevel.response.IdAndSizeGateResponse;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.repositories.calling.CallingRepository;
import com.sysazo.config.jgate.repositories.progress.ProgressRepository;

public class LongCallMethodThread implements Runnable, ServiceCallMethodHandler {

	private MethodCalling methodCalling;
	private ProgressRepository progressRepository;
	private String idOfProgress;
	private GateReceiverImpl gateNodeReceiver;
	private CallingRepository callingRepository;
	private GateClientInfo gateClientInfo;

	@Override
	public void run() {
		try {
			// The receiver gets this object as the handler, so progress reports from the called
			// method come back through callingMethodInProgress.
			Object object = gateNodeReceiver.callMethod(gateClientInfo, methodCalling, this);
			// Whether to use a stream is read from the stored progress state rather than from a
			// field of this object.
			if (progressRepository.getState(idOfProgress).isUseStreamForResponse()) {
				// The result is registered as a new calling response, and only its id and size are
				// put into the progress entry.
				IdAndSizeGateResponse idGateResponse = callingRepository.newCallingResponse(object);
				progressRepository.finishWithReturnedStream(idOfProgress, idGateResponse.getId(), idGateResponse.getSizeOfResponse());
			} else {
				progressRepository.finishWithReturnedObject(idOfProgress, object);
			}
		} catch (Exception e) {
			progressRepository.finishWithError(idOfProgress, e);
		}
		
	}

	public MethodCalling getGateMethodParams() {
		return methodCalling;
	}

	public void setGateMethodParams(MethodCalling methodCalling) {
		this.methodCalling = methodCalling;
	}

	public ProgressRepository getProgressRepository() {
		return progressRepository;
	}

	public void setProgressRepository(ProgressRepository progressRepository) {
		this.progressRepository = progressRepository;
	}

	public String getIdOfProgress() {
		return idOfProgress;
	}

	public void setIdOfProgress(String idOfProgress) {
		this.idOfProgress = idOfProgress;
	}

	@Override
	public boolean callingMethodInProgress(int percent, String message) {
		if (progressRepository.getState(idOfProgress).getState() == ProgressState.ProgressStateType.CANCELED_BY_USER) {
			return false;
		}
		progressRepository.addRunning(idOfProgress, percent, message);
		return true;
	}

	public CallingRepository getCallingRepository() {
		return callingRepository;
	}

	public void setCallingRepository(CallingRepository callingRepository) {
		this.callingRepository = callingRepository;
	}

	public GateReceiverImpl getGateNodeReceiver() {
		return gateNodeReceiver;
	}

	public void setGateNodeReceiver(GateReceiverImpl gateNodeReceiver) {
		this.gateNodeReceiver = gateNodeReceiver;
	}

	public GateClientInfo getGateClientInfo() {
		return gateClientInfo;
	}

	public void setGateClientInfo(GateClientInfo gateClientInfo) {
		this.gateClientInfo = gateClientInfo;
	}


}
