/*
 * Server-side dispatcher of a gate node. A request whose route path still yields a node id is
 * forwarded to that node's servant; otherwise it is dispatched by request type, and dispatch
 * failures are wrapped in GateIOException. A method call arrives either as one simple request or
 * as a begin, send-bytes and end sequence assembled under an id in CallingRepository. The result
 * is returned inline, kept in CallingRepository for chunked reads, or, when progress is requested,
 * produced by a background LongCallMethodThread whose state clients poll in ProgressRepository.
 * Returned input and output streams are registered in StreamsRepository and replaced by ids that
 * later stream requests use.
 */
package com.sysazo.config.jgate.comm.middlelevel;

import com.sysazo.config.jgate.comm.middlelevel.base.ClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.GateRequestWithId;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressState;
import com.sysazo.config.jgate.comm.middlelevel.request.BeginCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.CancelProgressGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientCallingsGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientLoginGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ClientLogoutGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.CloseStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.EndCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ProgressGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ReadFromInputStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.ReadResponseBytesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SendingBytesGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.SimpleCallMethodGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.request.WriteToOutputStreamGateRequest;
import com.sysazo.config.jgate.comm.middlelevel.response.BytesGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ClientCallingsGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.GateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.IdGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.OKGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ProgressGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ProxyInfosGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.ReturnedObjectAsByteArray;
import com.sysazo.config.jgate.comm.middlelevel.response.ReturnedObjectGateResponse;
import com.sysazo.config.jgate.comm.middlelevel.response.SizedInputStreamGateResponse;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.exceptions.GateIOException;
import com.sysazo.config.jgate.exceptions.GateRouteException;
import com.sysazo.config.jgate.node.GateNodeProxyServant;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;
import com.sysazo.config.jgate.repositories.calling.CallingRepository;
import com.sysazo.config.jgate.repositories.progress.ProgressRepository;
import com.sysazo.config.jgate.repositories.streams.InputStreamRepositoryItem;
import com.sysazo.config.jgate.repositories.streams.OutputStreamRepositoryItem;
import com.sysazo.config.jgate.repositories.streams.StreamInfoFromServer;
import com.sysazo.config.jgate.repositories.streams.StreamRepositoryItem;
import com.sysazo.config.jgate.repositories.streams.StreamsRepository;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class GateReceiverImpl implements GateReceiver {

    /**
     * Set through setHandler. Routing, calls, proxies, login, logout and client polling all
     * dereference it, so it must be set before such requests arrive.
     */
    private GateReceiverHandler handler;

    private CallingRepository callingRepository;

    /**
     * Created here rather than from the configuration, and shared with every LongCallMethodThread
     * that doCall starts.
     */
    private ProgressRepository progressRepository = new ProgressRepository();

    private StreamsRepository streamRepository;

    private GateNodeConfiguration configuration;

    /**
     * This node's own id, returned to clients on login and named in routing errors.
     */
    private String gateNodeId;

    public GateReceiverImpl(GateNodeConfiguration configuration, String gateNodeId) {
        this.gateNodeId = gateNodeId;
        this.configuration = configuration;
        streamRepository = new StreamsRepository(configuration);
        callingRepository = new CallingRepository(configuration);
    }

    public GateResponse incomingRequest(GateClientInfo clientInfo, GateRequest request) throws Exception {
        // requests with a remaining route path are forwarded to the next node
        if (request.getPath() != null) {
            // The next hop id is taken from the route path; a null id means no hop remains, and
            // the request is handled on this node.
            String id = request.getPath().removeLast();
            if (id != null) {
                GateNodeProxyServant servant = handler.getServantForNode(id);
                if (servant == null) {
                    // Thrown before the try block, so routing errors, like errors from
                    // servant.sendRequest, reach the caller unwrapped rather than as
                    // GateIOException.
                    throw new GateRouteException("It is not possible to contact node \"" + id + "\" on node \"" + gateNodeId + "\"");
                }
                return servant.sendRequest(request);
            }
        }
        try {
            // Each case casts the request to the class that matches its type; a mismatch throws
            // ClassCastException, which the catch below wraps.
            switch (request.getTypeOfRequest()) {
                case BEGIN_CALL_METHOD:
                    return doBeginCallMethod(clientInfo, (BeginCallMethodGateRequest) request);
                case SENDING_REQUEST_BYTES:
                    return doSendingRequestBytes(clientInfo, (SendingBytesGateRequest) request);
                case END_CALL_METHOD:
                    return doEndCallMethod(clientInfo, (EndCallMethodGateRequest) request);
                case READ_RESPONSE_BYTES:
                    return doReadResposeBytes(clientInfo, (ReadResponseBytesGateRequest) request);
                case SIMPLE_CALL_METHOD:
                    return doSimpleCallMethod(clientInfo, (SimpleCallMethodGateRequest) request);
                case PROGRESS:
                    return doProgressGateRequest(clientInfo, (ProgressGateRequest) request);
                case GET_PROXIES:
                    return doGetProxiesGateRequest(clientInfo);
                case READ_FROM_INPUT_STREAM:
                    return doReadFromInputStream(clientInfo, (ReadFromInputStreamGateRequest) request);
                case WRITE_TO_OUTPUT_STREM:
                    return doWriteToOutputStream(clientInfo, (WriteToOutputStreamGateRequest) request);
                case CLOSE_STREAM:
                    return doCloseStream(clientInfo, (CloseStreamGateRequest) request);
                case CANCEL_PROGRESS:
                    return doCancelProgressGateRequest(clientInfo, (CancelProgressGateRequest) request);
                case CHECK_CLIENT_CALLINGS:
                    return doClientCalling(clientInfo, (ClientCallingsGateRequest) request);
                case CLIENT_LOGIN:
                    return doClientLogin(clientInfo, (ClientLoginGateRequest) request);
                case CLIENT_LOGOUT:
                    return doClientLogout(clientInfo, (ClientLogoutGateRequest) request);
                case PING:
                    return  new OKGateResponse();
            }
            // A type with no case, or a null type, is not handled here; a type with no case yields
            // a null response.
            return null;
        }catch (Exception ex) {
            throw new GateIOException(ex);
        }
    }


    /**
     * Hands the client's responses to the handler and collects the requests queued for that
     * client. A null list marks the client as disconnected, while an empty list is sent back as
     * is.
     */
    private GateResponse doClientCalling(GateClientInfo gateClientInfo,
                                         ClientCallingsGateRequest clientCallingsGateRequest) throws Exception {
        String clientId = clientCallingsGateRequest.getClientId();
        ClientCallingsGateResponse response = new ClientCallingsGateResponse();
        List<GateRequestWithId> requestWithIds = handler.getClientsRequests(clientId, clientCallingsGateRequest.getResponses());
        if (requestWithIds == null) {
            response.setDisconnected(true);
        }else {
            response.setRequests(requestWithIds);
        }
        return response;
    }

    /**
     * Always answers OK, whatever the handler does with the id.
     */
    private GateResponse doClientLogout(GateClientInfo gateClientInfo, ClientLogoutGateRequest clientLogoutGateRequest) {
        handler.clientDisconnect(clientLogoutGateRequest.getId());
        return new OKGateResponse();
    }

    /**
     * The ClientInfo takes the sender and gateNodeId from the request. Only real clients are
     * registered with the handler, but every caller gets back this node's id, so it learns which
     * node it reached.
     */
    private GateResponse doClientLogin(GateClientInfo gateClientInfo, ClientLoginGateRequest request) throws Exception {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setSender(request.getSender());
        clientInfo.setId(request.getGateNodeId());
        if (request.isRealClient()) {
            handler.clientConnect(clientInfo);
        }
        IdGateResponse response= new IdGateResponse();
        response.setId(gateNodeId);
        return response;
    }

    /**
     * Marks the stored state CANCELED_BY_USER and answers with the result of cloneState for the
     * same id.
     */
    private GateResponse doCancelProgressGateRequest(GateClientInfo gateClientInfo,
                                                     CancelProgressGateRequest request) {
        ProgressState progressState = progressRepository.getState(request.getId());
        progressState.setState(ProgressState.ProgressStateType.CANCELED_BY_USER);
        ProgressGateResponse response = new ProgressGateResponse();
        response.setProgressState(progressRepository.cloneState(request.getId()));
        return response;
    }

    /**
     * The item is removed only after close returns. Any exception, including one for an unknown
     * id, is swallowed, so CLOSE_STREAM always answers OK.
     */
    private GateResponse doCloseStream(GateClientInfo gateClientInfo,
                                       CloseStreamGateRequest request) throws Exception {
        try {
            StreamRepositoryItem item = streamRepository.getItem(request.getId());
            item.close();
            streamRepository.removeItem(request.getId());
        }catch (Exception ex) {

        }
        return new OKGateResponse();
    }

    private GateResponse doWriteToOutputStream(GateClientInfo gateClientInfo,
                                               WriteToOutputStreamGateRequest request) throws Exception {
        // The cast requires an id registered through newOutputStream; an input-stream id fails
        // with ClassCastException and comes back as GateIOException.
        OutputStreamRepositoryItem item = (OutputStreamRepositoryItem) streamRepository.getItem(request.getId());
        item.writeToStream(request.getBytes());
        return new OKGateResponse();
    }




    /**
     * Returns one chunk per request. A non-empty chunk sets moreBytes to true; an empty chunk
     * means the end, so the stream is dropped from the repository and moreBytes becomes false.
     */
    private GateResponse doReadFromInputStream(GateClientInfo gateClientInfo,
                                               ReadFromInputStreamGateRequest request) throws Exception {
        InputStreamRepositoryItem item = (InputStreamRepositoryItem) streamRepository.getItem(request.getId());
        byte[] bytes = item.readFromStream();
        if (bytes.length == 0) {
            streamRepository.removeItem(request.getId());
        }
        BytesGateResponse bytesGateResponse = new BytesGateResponse();
        bytesGateResponse.setBytes(bytes);
        bytesGateResponse.setMoreBytes(bytes.length != 0);
        return bytesGateResponse;
    }



    /**
     * Returns the handler's proxy list unchanged, whoever the client is.
     */
    private GateResponse doGetProxiesGateRequest(GateClientInfo gateClientInfo) {
        List<ServiceProxyInfo> infoListService = handler.getProxyInfos();
        ProxyInfosGateResponse response = new ProxyInfosGateResponse();
        response.setProxyInfos(infoListService);
        return response;
    }

    /**
     * The id is the one that doCall returned when it started a call with progress handling.
     */
    private ProgressGateResponse doProgressGateRequest(GateClientInfo gateClientInfo, ProgressGateRequest request) throws Exception {
        ProgressGateResponse response = new ProgressGateResponse();
        response.setProgressState(progressRepository.cloneState(request.getId()));
        return response;
    }

    /**
     * The new id must be sent with the following SENDING_REQUEST_BYTES and END_CALL_METHOD
     * requests for the same call.
     */
    private IdGateResponse doBeginCallMethod(GateClientInfo gateClientInfo,
                                             BeginCallMethodGateRequest request)
            throws Exception {
        String id = callingRepository.newCallingRequest();
        IdGateResponse response = new IdGateResponse();
        response.setId(id);
        return response;
    }

    /**
     * Appends one chunk of the serialized call to the request stored under the id.
     */
    private OKGateResponse doSendingRequestBytes(GateClientInfo gateClientInfo,
                                                 SendingBytesGateRequest request) throws Exception {
        callingRepository.writeBytesToCallingRequest(request.getId(), request.getBytes());
        return new OKGateResponse();
    }

    /**
     * Turns the accumulated bytes into a MethodCalling, then follows the same path as a simple
     * call.
     */
    private GateResponse doEndCallMethod(GateClientInfo gateClientInfo,
                                         EndCallMethodGateRequest request) throws Exception {
        MethodCalling methodCalling = callingRepository.finishCallingRequest(request.getId());
        return doCall(gateClientInfo, methodCalling, request.isUseStreamForResponse(), request.isHandleProgress());
    }

    /**
     * CallingRepository builds the whole response for a chunked read of a stored result.
     */
    private GateResponse doReadResposeBytes(GateClientInfo gateClientInfo,
                                            ReadResponseBytesGateRequest request) throws Exception {
        return callingRepository.readBytesFromResponse(request);
    }

    private GateResponse doSimpleCallMethod(GateClientInfo gateClientInfo,
                                            SimpleCallMethodGateRequest request)
            throws Exception {
        return doCall(gateClientInfo, request.getMethodParams(), request.isUseStreamForResponse(), request.isHandleProgress());
    }

    /**
     * Chooses among three result modes: a progress id with a background thread, a result kept for
     * chunked reading, or an inline result.
     */
    private GateResponse doCall(GateClientInfo gateClientInfo,
                                MethodCalling methodCalling, boolean useStreamForResponse, boolean handleProgress) throws Exception {
        System.out.println(methodCalling.getMethod());
        if (handleProgress) {
            // runs the call in a background thread; the client polls the progress by the returned id
            LongCallMethodThread longCallMethodThread = new LongCallMethodThread();
            longCallMethodThread.setGateNodeReceiver(this);
            longCallMethodThread.setGateClientInfo(gateClientInfo);
            longCallMethodThread.setGateMethodParams(methodCalling);
            longCallMethodThread.setProgressRepository(progressRepository);
            longCallMethodThread.setCallingRepository(callingRepository);
            // The state exists and carries the stream flag before the thread starts, so the first
            // progress poll for the returned id finds it.
            String id = progressRepository.newState();
            progressRepository.getState(id).setUseStreamForResponse(useStreamForResponse);
            longCallMethodThread.setIdOfProgress(id);
            Thread t = new Thread(longCallMethodThread);
            t.start();
            IdGateResponse idGateResponse = new IdGateResponse();
            idGateResponse.setId(id);
            return idGateResponse;
        }else {
            // The direct path passes no ServiceCallMethodHandler.
            Object returned = callMethod(gateClientInfo, methodCalling, null);
            if (useStreamForResponse) {
                // The result is kept in CallingRepository, which builds the response used for
                // later chunked reads.
                return callingRepository.newCallingResponse(returned);
            }else {
                // A SizedInputStream is returned in its own response type instead of being
                // serialized as an object.
                if (returned instanceof SizedInputStream) {
                    return new SizedInputStreamGateResponse(((SizedInputStream)returned));
                }
                ReturnedObjectGateResponse response = new ReturnedObjectGateResponse();
                // Any other result, null included, is wrapped as ReturnedObjectAsByteArray.
                response.setObject(new ReturnedObjectAsByteArray(returned));
                return response;
            }
        }
    }




    /**
     * Calls the handler and replaces returned streams by repository ids. A SizedInputStream is
     * excluded here because doCall returns it inline; any other value passes through unchanged.
     */
    public Object callMethod(GateClientInfo gateClientInfo,
                             MethodCalling calling,
                             ServiceCallMethodHandler serviceCallMethodHandler) throws Exception {
        Object object = handler.callMethod(gateClientInfo, calling, serviceCallMethodHandler);
        // returned streams are kept in the repository and replaced by a reference for the client
        if (object instanceof InputStream && !(object instanceof SizedInputStream)) {
            InputStream inputStream = (InputStream) object;
            String id = streamRepository.newInputStream(inputStream);
            StreamInfoFromServer infoFromServer = new StreamInfoFromServer();
            infoFromServer.setId(id);
            // available() counts only the bytes readable without blocking at this moment, so the
            // size can be smaller than the stream's full length.
            infoFromServer.setSize(inputStream.available());
            infoFromServer.setType(StreamInfoFromServer.TypeOfStream.INPUT_STREAM);
            return infoFromServer;
        }else if (object instanceof OutputStream) {
            OutputStream outputStream = (OutputStream) object;
            String id = streamRepository.newOutputStream(outputStream);
            StreamInfoFromServer infoFromServer = new StreamInfoFromServer();
            infoFromServer.setId(id);
            infoFromServer.setType(StreamInfoFromServer.TypeOfStream.OUTPUT_STREAM);
            return infoFromServer;
        }
        return object;
    }

    public void setHandler(GateReceiverHandler handler) {
        this.handler = handler;
    }

    public GateReceiverHandler getHandler() {
        return handler;
    }
}
