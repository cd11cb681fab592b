/*
 * Turns gate operations (remote method calls, stream reads and writes, client login and logout,
 * exchanging client callings, proxy lookups and pings) into GateRequest objects and sends them
 * through a pluggable GateSenderHandler. All sending goes through callGate, callGateForInputStream
 * or callGateForOutputStream, and each of them stamps the route path and this node's id onto the
 * request first. callGate also checks that the reply has the type the operation expects, so
 * callers can cast it directly. Method calls follow a path chosen by ProgressSwitchers: parameters
 * go in one request or as a begin, chunks and end sequence, and the result comes back directly, by
 * polling progress, or as chunked serialized bytes.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.lowlevel.RequestType;
import com.sysazo.config.jgate.comm.lowlevel.Sender;
import com.sysazo.config.jgate.comm.lowlevel.SizeLimitInputStream;
import com.sysazo.config.jgate.comm.lowlevel.SocketReceiverThread;
import com.sysazo.config.jgate.comm.lowlevel.SocketSender;
import com.sysazo.config.jgate.comm.lowlevel.StreamsPair;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.GateResponseWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressState;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.BeginCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.CancelProgressGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientCallingsGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientLoginGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientLogoutGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.CloseStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.EndCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.comm.middlelevel.request.GetProxiesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.PingGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ProgressGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ReadFromInputStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ReadResponseBytesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SendingBytesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SimpleCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.WriteToOutputStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.BytesGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ClientCallingsGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ExceptionGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.IdAndSizeGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.IdGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.OKGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ProgressGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ProxyInfosGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ReturnedObjectGateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateCommException;
import com.sysazo.config.jgate.exceptions.GateException;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class GateSenderImpl implements GateSender {

	/**
	 * Transport for every request; it is null until setHandler is called, and all three send
	 * helpers dereference it, so it must be set before any operation is used.
	 */
	private GateSenderHandler handler;

	/**
	 * Read at call time for the progress poll interval and the parameter chunk size, so a
	 * configuration replaced through setConfiguration affects later calls.
	 */
	private GateNodeConfiguration configuration;

	/**
	 * Set on every outgoing request by the three send helpers just before the request is handed to
	 * the transport.
	 */
	private String gateNodeId;

	public GateSenderImpl(GateNodeConfiguration configuration, String gateNodeId) {
		super();
		this.configuration = configuration;
		this.gateNodeId = gateNodeId;
	}

	@Override
	public Object callMethod(MethodCalling methodCalling, Object[] extraParams,
							 ProgressSwitchers progressSwitchers, SyncMethodHandler handler, GateRoutePath routePath)
			throws Exception {
		return doCallMethod(methodCalling, extraParams, progressSwitchers,
				handler, routePath);
	}

	/**
	 * Asks the remote side to stream the data held under id; the stream returned is the one
	 * produced by the handler, with no response type check.
	 */
	public InputStream readFromInputStream(String id, GateRoutePath routePath)
			throws Exception {
		ReadFromInputStreamGateRequest request = new ReadFromInputStreamGateRequest();
		request.setId(id);
		return callGateForInputStream(request, routePath);
	}

	/**
	 * Opens a write channel for id and returns only the output half of the pair obtained from the
	 * handler.
	 */
	public OutputStream writeToOutputStream(String id, GateRoutePath routePath)
			throws Exception {
		WriteToOutputStreamGateRequest request = new WriteToOutputStreamGateRequest();
		request.setId(id);
		return callGateForOutputStream(request, routePath).getOutput();
	}

	/**
	 * Only an OK reply is accepted; any other reply type makes callGate throw GateCommException.
	 */
	public void closeStream(String id, GateRoutePath routePath) throws Exception {
		doCloseStreamGateRequest(id, routePath);
	}

	@Override
	public String clientLogin(Sender sender, String gateNodeId,
							  GateRoutePath routePath) throws Exception {
		return doClientLoginGateRequest(sender, gateNodeId, routePath);
	}

	/**
	 * Sends a logout for the given client id and requires an OK reply.
	 */
	@Override
	public void clientLogout(String id, GateRoutePath routePath) throws Exception {
		doClientLogoutGateRequest(id, routePath);
	}

	@Override
	public List<GateRequestWithId> checkClientCalling(String clientId,
													  List<GateResponseWithId> responses, GateRoutePath routePath)
			throws Exception {
		return doCheckClientCallingGateRequest(clientId, responses, routePath);

	}

	/**
	 * Succeeds only when the reply is of type OK; anything else raises GateCommException.
	 */
	@Override
	public void ping(GateRoutePath gateRoutePath) throws Exception {
		callGate(new PingGateRequest(), GateResponse.TypeOfResponse.OK,
				gateRoutePath);

	}

	/**
	 * Dispatches a remote method call. Stream request types return early; otherwise the parameters
	 * are sent, and the result is taken directly, by polling progress, or by reading chunks, as
	 * progressSwitchers selects. The handler parameter shadows the field and may be null, in which
	 * case no progress is reported and cancellation is never requested.
	 */
	public Object doCallMethod(MethodCalling methodCalling, Object[] extraParams,
							   ProgressSwitchers progressSwitchers, SyncMethodHandler handler, GateRoutePath routePath)
			throws Exception {
		// Stream request types ignore progressSwitchers: a read returns the InputStream itself,
		// and a write pushes the caller's stream from extraParams and returns null.
		if (methodCalling.getRequestType() == RequestType.READ_FROM_INPUTSTREAM) {
			SimpleCallMethodGateRequest request = new SimpleCallMethodGateRequest();
			request.setMethodParams(methodCalling);
			return callGateForInputStream(request, routePath);
		} else if (methodCalling.getRequestType() == RequestType.WRITE_TO_OUTPUTSTREAM) {
			doSimpleOutputStreamWriteGateRequest(methodCalling, routePath,
					extraParams);
			return null;
		}

		GateResponse gateResponse;
		// Parameters go either in one request or as serialized chunks through a begin, bytes and
		// end sequence; both paths expect the same reply type for the same switchers.
		if (progressSwitchers.isUseStreamForRequest()) {
			gateResponse = processStreamRequest(
					progressSwitchers.isUseStreamForResponse(), handler,
					methodCalling, progressSwitchers.isHandleProgress(),
					routePath);
		} else {
			gateResponse = doSimpleCallMethodGateRequest(methodCalling,
					progressSwitchers.isUseStreamForResponse(),
					progressSwitchers.isHandleProgress(), routePath);

		}
		// With progress handling, the first reply only carries an id for the running call, and the
		// outcome comes from polling that id.
		if (progressSwitchers.isHandleProgress()) {
			String progressId = ((IdGateResponse) gateResponse).getId();
			// Poll interval in milliseconds, 300 unless GATE_SENDER_PROGRESS_THREAD_SLEEP is
			// configured; the sleep comes before each poll, so even a fast call waits at least one
			// interval.
			int sleepTime = configuration.getInt(
					"GATE_SENDER_PROGRESS_THREAD_SLEEP", 300);
			ProgressState state;
			do {
				Thread.sleep(sleepTime);
				state = doProgressStateGateRequest(progressId, routePath);
				if (handler != null) {
					// generateEvents reports progress to the handler; when it returns false a
					// cancel is sent and the state it returns replaces the polled one, so the loop
					// still runs until the remote side reports a finished state.
					boolean shouldContinue = state.generateEvents(handler);
					if (!shouldContinue) {
						state = doCancelProgressGateRequest(progressId,
								routePath);
					}
				}
			} while (!state.isItFinish());
			// A failed remote call carries its Throwable in the state object, and it is rethrown
			// wrapped in InvocationTargetException.
			if (state.getState() == ProgressState.ProgressStateType.FINISH_WITH_ERROR) {
				throw new InvocationTargetException((Throwable) state
						.getObject());
			}
			// Large results are fetched afterwards in chunks, using the stream id and size
			// reported in the final progress state.
			if (progressSwitchers.isUseStreamForResponse()) {
				return processStreamResponse(handler, methodCalling,
						state.getIdOfResponseStream(),
						state.getSizeOfResponse(), routePath);
			}
			return state.getObject();
		} else {
			// Without progress handling, the reply type was fixed when the call was sent:
			// ID_AND_SIZE for a streamed result, otherwise RETURNED_OBJECT, so these casts match
			// the type callGate already checked.
			if (progressSwitchers.isUseStreamForResponse()) {
				IdAndSizeGateResponse idGateResponse = (IdAndSizeGateResponse) gateResponse;
				return processStreamResponse(handler, methodCalling,
						idGateResponse.getId(),
						idGateResponse.getSizeOfResponse(), routePath);
			}
			return ((ReturnedObjectGateResponse) gateResponse).getObject();
		}
	}

	/**
	 * Get results which could not send as one chunk
	 *
	 */
	private Object processStreamResponse(SyncMethodHandler handler,
										 MethodCalling methodCalling, String id, int size,
										 GateRoutePath gateRoutePath) throws Exception {
		// Every chunk is collected in memory before deserializing, so the whole result must fit in
		// memory; size is used only for the percentages reported to the handler.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		if (handler != null) {
			handler
					.callingMethodInProgress(
							SyncMethodHandler.ProgressType.RECEIVING_RESPONSE,
							0, "Start receiving response of method \""
									+ methodCalling.getMethod() + "\"");
		}
		// Running count of bytes received, used only for the progress percentage.
		int pointer = 0;
		BytesGateResponse response;
		// Runs at least once; each ReadResponseBytes request returns the next chunk, and the loop
		// ends when a reply says no more bytes remain.
		do {
			response = doReadResponseBytesGateRequest(id, gateRoutePath);
			byte[] retBytes = response.getBytes();
			try {
				byteArrayOutputStream.write(retBytes);
			} catch (IOException e) {
				throw new RuntimeException(
						"Cannot write to ByteArrayOutputStream .", e);
			}
			pointer += retBytes.length;
			// Percentage is received bytes over announced size; for example, 3000 of 12000 bytes
			// gives Math.round(25.0f) = 25.
			if (handler != null) {
				handler
						.callingMethodInProgress(
								SyncMethodHandler.ProgressType.RECEIVING_RESPONSE,
								Math.round((pointer / (float) size) * 100),
								"Receiving response of method \""
										+ methodCalling.getMethod() + "\"");
			}

		} while (response.hasMoreBytes());
		if (handler != null) {
			handler
					.callingMethodInProgress(
							SyncMethodHandler.ProgressType.RECEIVING_RESPONSE,
							100, "Finish receiving response of method \""
									+ methodCalling.getMethod() + "\"");
		}
		// The concatenated chunks form one serialized object, which GateUtils turns back into the
		// method's result.
		byte[] returnedObjectAsByteArray = byteArrayOutputStream.toByteArray();
		return GateUtils.deserializeByteArrayToObject(returnedObjectAsByteArray);
	}

	/**
	 * Uploads the serialized MethodCalling in pieces. A begin request yields an upload id, each
	 * chunk is sent under that id, and the end request carries the response switches and returns
	 * the same kind of reply as doSimpleCallMethodGateRequest.
	 */
	private GateResponse processStreamRequest(boolean useStreamForResponse,
											  SyncMethodHandler handler, MethodCalling methodCalling,
											  boolean handleProgress, GateRoutePath gateRoutePath)
			throws Exception {
		// we send params as stream
		int bufferSize = configuration
				.getInt("STREAM_PARAMS_BUFFER_SIZE", 4096);
		if (handler != null
				&& !handler.callingMethodInProgress(
				SyncMethodHandler.ProgressType.SENDING_PARAMS, 0,
				"Start calling method \"" + methodCalling.getMethod() + "\"")) {
			// input should cancel
		}
		// The whole call, method and arguments together, is serialized once up front; its length
		// drives both the chunking and the percentages.
		byte[] methodParamsAsBytesArray = GateUtils
				.serializeObjectToByteArray(methodCalling);
		// The upload id must be obtained before any bytes are sent, because every chunk and the
		// end request refer to it.
		String id = doBeginCallMethodGateRequest(gateRoutePath);
		int pointer = 0;
		byte[] sendBuffer = new byte[bufferSize];
		// Sends full buffers while a whole one still fits. With a 4096-byte buffer and 10000 bytes
		// of parameters, two chunks go out and pointer stops at 8192, since 8192 + 4096 exceeds
		// 10000.
		while ((pointer + sendBuffer.length) <= methodParamsAsBytesArray.length) {
			// The same sendBuffer array is refilled on every pass.
			System.arraycopy(methodParamsAsBytesArray, pointer, sendBuffer, 0,
					sendBuffer.length);
			pointer += sendBuffer.length;
			doSendBytesGateRequest(id, sendBuffer, gateRoutePath);
			// After the first chunk of that example, the reported progress is 4096 / 10000 * 100 =
			// 40.96, rounded to 41.
			if (handler != null
					&& !handler.callingMethodInProgress(
					SyncMethodHandler.ProgressType.SENDING_PARAMS,
					Math.round(pointer
							/ (float) methodParamsAsBytesArray.length * 100),
					"Calling method \"" + methodCalling.getMethod() + "\"")) {
				// input should cancel
			}

		}
		// Sends the tail that did not fill a buffer, 1808 bytes in the example; when the length is
		// an exact multiple of the buffer size, nothing is left and this step is skipped.
		if (pointer < methodParamsAsBytesArray.length) {
			byte[] shorterSendBuffer = new byte[methodParamsAsBytesArray.length
					- pointer];
			System.arraycopy(methodParamsAsBytesArray, pointer,
					shorterSendBuffer, 0, shorterSendBuffer.length);
			doSendBytesGateRequest(id, shorterSendBuffer, gateRoutePath);
		}

		// Must follow the begin request and all chunks for the same id; the expected reply type is
		// chosen by the same rules as in doSimpleCallMethodGateRequest.
		GateResponse gateResponse = doEndCallMethodGateRequest(id,
				useStreamForResponse, handleProgress, gateRoutePath);
		if (handler != null
				&& !handler.callingMethodInProgress(
				SyncMethodHandler.ProgressType.SENDING_PARAMS, 100,
				"Finish calling method \"" + methodCalling.getMethod() + "\"")) {
			// input should cancel
		}
		return gateResponse;

	}

	/**
	 * Sends the call in one request and picks the expected reply: ID whenever progress is handled,
	 * whether or not the result is streamed; otherwise ID_AND_SIZE for a streamed result, else
	 * RETURNED_OBJECT.
	 */
	private GateResponse doSimpleCallMethodGateRequest(
			MethodCalling methodCalling, boolean useStreamForResponse,
			boolean handleProgress, GateRoutePath routePath) throws Exception {
		SimpleCallMethodGateRequest request = new SimpleCallMethodGateRequest();
		request.setMethodParams(methodCalling);
		request.setHandleProgress(handleProgress);
		request.setUseStreamForResponse(useStreamForResponse);

		if (handleProgress) {
			return callGate(request, GateResponse.TypeOfResponse.ID, routePath);
		} else {
			if (useStreamForResponse) {
				return callGate(request, GateResponse.TypeOfResponse.ID_AND_SIZE,
						routePath);
			} else {
				return callGate(request,
						GateResponse.TypeOfResponse.RETURNED_OBJECT, routePath);
			}
		}
	}


	@Override
	public List<ServiceProxyInfo> getProxyInfos(GateRoutePath routePath)
			throws Exception {
		return callGetProxyInfos(routePath);
	}

	private List<ServiceProxyInfo> callGetProxyInfos(GateRoutePath routePath)
			throws Exception {
		// Only a PROXY_INFOS reply is accepted, so the cast cannot fail once callGate returns.
		ProxyInfosGateResponse response = ((ProxyInfosGateResponse) callGate(
				new GetProxiesGateRequest(),
				GateResponse.TypeOfResponse.PROXY_INFOS, routePath));
		return response.getProxyInfos();
	}

	private List<GateRequestWithId> doCheckClientCallingGateRequest(
			String clientId, List<GateResponseWithId> responses,
			GateRoutePath routePath) throws Exception {
		// Sends the responses the client has gathered and, in the same round trip, receives the
		// list of requests returned for that client id.
		ClientCallingsGateRequest request = new ClientCallingsGateRequest();
		request.setResponses(responses);
		request.setClientId(clientId);

		return ((ClientCallingsGateResponse) callGate(request,
				GateResponse.TypeOfResponse.CLIENT_CALLINGS, routePath))
				.getRequests();

	}

	private void doClientLogoutGateRequest(String id, GateRoutePath gateRoutePath)
			throws Exception {
		ClientLogoutGateRequest request = new ClientLogoutGateRequest();
		request.setId(id);
		callGate(request, GateResponse.TypeOfResponse.OK, gateRoutePath);
	}

	/**
	 * Returns the id the remote side assigns to this login.
	 */
	private String doClientLoginGateRequest(Sender sender, String gateNodeId,
											GateRoutePath gateRoutePath) throws Exception {
		ClientLoginGateRequest request = new ClientLoginGateRequest();
		request.setSender(sender);
		request.setGateNodeId(gateNodeId);
		// in first time gateRoutePath will null only for client
		if (gateRoutePath != null) {
			request.setRealClient(false);
		} else {
			request.setRealClient(true);
		}
		IdGateResponse idGateResponse = (IdGateResponse) callGate(request,
				GateResponse.TypeOfResponse.ID, gateRoutePath);
		return idGateResponse.getId();

	}

	private OKGateResponse doCloseStreamGateRequest(String id,
													GateRoutePath gateRoutePath) throws Exception {
		// Releases the remote stream registered under id; the typed OK reply is returned to the
		// caller.
		CloseStreamGateRequest request = new CloseStreamGateRequest();
		request.setId(id);
		// Getting OK
		return (OKGateResponse) callGate(request, GateResponse.TypeOfResponse.OK,
				gateRoutePath);
	}

	/**
	 * Fetches the next chunk of a stored response; processStreamResponse calls it repeatedly until
	 * the reply says no more bytes remain.
	 */
	private BytesGateResponse doReadResponseBytesGateRequest(String id,
															 GateRoutePath gateRoutePath) throws Exception {
		ReadResponseBytesGateRequest request = new ReadResponseBytesGateRequest();
		request.setId(id);
		return (BytesGateResponse) callGate(request,
				GateResponse.TypeOfResponse.BYTES, gateRoutePath);
	}

	/**
	 * Opens a chunked parameter upload and returns the id that later chunk and end requests must
	 * use.
	 */
	private String doBeginCallMethodGateRequest(GateRoutePath gateRoutePath)
			throws Exception {
		return ((IdGateResponse) callGate(new BeginCallMethodGateRequest(),
				GateResponse.TypeOfResponse.ID, gateRoutePath)).getId();
	}

	/**
	 * The cancel reply carries the progress state after cancelling, and doCallMethod keeps polling
	 * from there until that state is finished.
	 */
	private ProgressState doCancelProgressGateRequest(String progressId,
													  GateRoutePath gateRoutePath) throws Exception {
		CancelProgressGateRequest request = new CancelProgressGateRequest();
		request.setId(progressId);
		return ((ProgressGateResponse) callGate(request,
				GateResponse.TypeOfResponse.PROGRESS, gateRoutePath))
				.getProgressState();
	}

	/**
	 * Single poll of the progress state for id; a reply of any type other than PROGRESS throws in
	 * callGate.
	 */
	private ProgressState doProgressStateGateRequest(String id,
													 GateRoutePath gateRoutePath) throws Exception {
		ProgressGateRequest progressStateGateRequest = new ProgressGateRequest();
		progressStateGateRequest.setId(id);
		return ((ProgressGateResponse) callGate(progressStateGateRequest,
				GateResponse.TypeOfResponse.PROGRESS, gateRoutePath))
				.getProgressState();
	}

	private GateResponse doEndCallMethodGateRequest(String id,
													boolean useStreamForResponse, boolean handleProgress,
													GateRoutePath gateRoutePath) throws Exception {
		EndCallMethodGateRequest gateRequest = new EndCallMethodGateRequest();
		gateRequest.setId(id);
		gateRequest.setHandleProgress(handleProgress);
		gateRequest.setUseStreamForResponse(useStreamForResponse);
		if (handleProgress) {
			return callGate(gateRequest, GateResponse.TypeOfResponse.ID,
					gateRoutePath);
		} else {
			if (useStreamForResponse) {
				return callGate(gateRequest, GateResponse.TypeOfResponse.ID_AND_SIZE,
						gateRoutePath);
			} else {
				return callGate(gateRequest,
						GateResponse.TypeOfResponse.RETURNED_OBJECT, gateRoutePath);
			}
		}
	}

	/**
	 * Each chunk needs an OK reply before the next one is sent, because callGate waits for the
	 * handler's reply.
	 */
	private void doSendBytesGateRequest(String id, byte[] bytes,
										GateRoutePath gateRoutePath) throws Exception {
		SendingBytesGateRequest request = new SendingBytesGateRequest();
		request.setId(id);
		request.setBytes(bytes);
		callGate(request, GateResponse.TypeOfResponse.OK, gateRoutePath);
	}

	/**
	 * Central request and reply path: it stamps the route and node id, sends through the handler
	 * and checks the reply type. A null expectedType skips the check, although every caller in
	 * this class passes one.
	 */
	private GateResponse callGate(GateRequest request,
								  GateResponse.TypeOfResponse expectedType, GateRoutePath routePath)
			throws Exception {
		request.setPath(routePath);
		request.setGateNodeId(gateNodeId);
		GateResponse gateResponse = handler.sendRequest(request);
		if (expectedType != null) {
			// A reply of any other type throws GateCommException naming the reply's class, which
			// lets callers cast the result without further checks.
			if (gateResponse.getTypeOfResponse() != expectedType) {
				throw new GateCommException("Unexpected gate response \""
						+ gateResponse.getClass().getName() + "\"");
			}
		}
		return gateResponse;
	}

	/**
	 * Sends the caller's stream as the call's data over an output channel. extraParams must hold a
	 * SizedInputStream at index 0 and a ProgressHandler at index 1.
	 */
	protected void doSimpleOutputStreamWriteGateRequest(
			MethodCalling methodCalling, GateRoutePath routePath,
			Object[] extraParams) throws Exception {
		// Declared outside the try so finally can close both halves; it stays null if opening the
		// channel fails, and then nothing is closed.
		StreamsPair streamsPair = null;
		try {
			SimpleCallMethodGateRequest request = new SimpleCallMethodGateRequest();
			request.setMethodParams(methodCalling);
			SizedInputStream inputStream = (SizedInputStream) extraParams[0];
			// This local ProgressHandler shadows the handler field; sending still goes through the
			// field in callGateForOutputStream.
			ProgressHandler handler = (ProgressHandler) extraParams[1];
			long size = inputStream.getSize();
			streamsPair = callGateForOutputStream(request, routePath);
			// The stream size goes first, encoded by SocketSender.longToBytes, so the receiver
			// knows how many bytes follow; the data is then copied with a 1024-byte buffer while
			// progress goes to the ProgressHandler.
			streamsPair.getOutput().write(SocketSender.longToBytes(size));
			GateUtils.inputStreamToOutputStreamWithHandler(inputStream,
					streamsPair.getOutput(), handler, size, 1024);
			// The reply arrives on the input half of the same pair: a length prefix, then a
			// serialized object read through SizeLimitInputStream limited to that length.
			long inLength = SocketReceiverThread.readLength(streamsPair.getInput());
			InputStream in = new SizeLimitInputStream(streamsPair.getInput(), inLength);
			Object res = GateUtils.deserializeInputStreamToObject(in);

			if (!(res instanceof GateResponse)) {
				throw new GateCommException("Invalid returned class \""
						+ res.getClass().getName() + "\"");
			}
			GateResponse gateResponse = (GateResponse) res;
			// A remote GateException is rethrown unchanged, and any other Throwable is wrapped in
			// InvocationTargetException; replies of any other type are accepted, and nothing is
			// returned.
			if (gateResponse.getTypeOfResponse() == GateResponse.TypeOfResponse.EXCEPTION) {
				ExceptionGateResponse exceptionGateResponse = (ExceptionGateResponse) gateResponse;
				Throwable t = exceptionGateResponse.getException();
				if (t instanceof GateException) {
					throw (GateException) t;
				}
				throw new InvocationTargetException(t);

			}
		} finally {
			// Both halves are closed whether the call succeeded or failed, and an IOException from
			// the first close does not stop the second.
			if (streamsPair != null) {
				try {
					streamsPair.getOutput().close();
				} catch (IOException e) {
					// ignore
				}
				try {
					streamsPair.getInput().close();
				} catch (IOException e) {
					// ignore
				}
			}
		}

	}

	/**
	 * Stamps the route and node id as callGate does, but returns the handler's stream without any
	 * reply type check.
	 */
	public InputStream callGateForInputStream(GateRequest request,
											  GateRoutePath routePath) throws Exception {
		request.setPath(routePath);
		request.setGateNodeId(gateNodeId);
		return handler.sendInputStreamRequest(request);
	}

	/**
	 * Returns the handler's pair unchecked; the caller owns both halves and must close them, as
	 * doSimpleOutputStreamWriteGateRequest does.
	 */
	public StreamsPair callGateForOutputStream(GateRequest request,
											   GateRoutePath routePath) throws Exception {
		request.setPath(routePath);
		request.setGateNodeId(gateNodeId);
		return handler.sendOutputStreamRequest(request);
	}

	@Override
	public void setHandler(GateSenderHandler handler) {
		this.handler = handler;
	}

	@Override
	public GateSenderHandler getHandler() {
		return handler;
	}

	public GateNodeConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(GateNodeConfiguration configuration) {
		this.configuration = configuration;
	}
}
