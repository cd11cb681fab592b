/*
 * Forwards process control, console, state, file and step-request calls for one installation id to
 * a remote release-node proxy. Most calls go through a single proxy taken at construction. Step
 * requests instead use a proxy per calling thread: each is built lazily through constructNewProxy
 * and cached by thread id, and the constructing thread reuses the original proxy. Control and step
 * calls pass failures through handleGateException before rethrowing them, while getConsole and
 * getState turn any failure into a stack-trace string or STOPPED.
 */
package com.sysazo.config.core.run;

import com.sysazo.config.api.EngineLoggerRestartResponse;
import com.sysazo.config.api.EngineProcess;
import com.sysazo.config.api.EngineProcessState;
import com.sysazo.config.api.Message;
import com.sysazo.config.api.ReleaseNodeProxy;
import com.sysazo.config.api.ReleaseNodeProxyWithDomain;
import com.sysazo.config.api.UserInfo;
import com.sysazo.config.jgate.exceptions.GateIOException;
import com.sysazo.config.utils.StreamUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class NodeEngineProcess implements EngineProcess {

	private ReleaseNodeProxy proxy;
	private String installationId;

	private ReleaseNodeProxyWithDomain proxyWithDomain;
	/**
	 * Per-thread proxies for step requests; a concurrent map, so first calls from new threads
	 * may put at the same time.
	 */
	private Map<Long, ReleaseNodeProxy> proxiesByThreads = new ConcurrentHashMap<>();

	public NodeEngineProcess(ReleaseNodeProxyWithDomain proxyWithDomain, String installationId) {
		// Seeds the per-thread map so that step requests from the constructing thread reuse the
		// main proxy instead of building another one.
		this.proxiesByThreads.put(Thread.currentThread().getId(), proxyWithDomain.getProxy());
		this.proxyWithDomain = proxyWithDomain;
		this.proxy = proxyWithDomain.getProxy();
		this.installationId = installationId;
	}

	@Override
	public String getConsole() {
		try {
			return this.proxy.getConsole(this.installationId);
		} catch (Exception e) {
			// Failures are reported in-band: the caller receives the exception's stack trace as if
			// it were console text.
			return StreamUtils.getExceptionStack(e);
		}
	}

	@Override
	public List<Message> getConsole(String lastMessageId) throws Exception {
		return this.proxy.readConsole(this.installationId, lastMessageId);
	}

	@Override
	public EngineProcessState getState() {
		try {
			return this.proxy.getState(this.installationId);
		} catch (Exception e) {
			// Any failure, including an unreachable node, is reported as STOPPED rather than
			// thrown.
			return EngineProcessState.STOPPED;
		}
	}

	@Override
	public void stopProcess(UserInfo userInfo) throws Exception {
		try {
			this.proxy.stopProcess(this.installationId, userInfo);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public void startProcess(UserInfo userInfo, List<Consumer<Process>> startListeners) throws Exception {
		try {
			this.proxy.startProcess(this.installationId, userInfo);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public void restartProcess(UserInfo userInfo) throws Exception {
		try {
			this.proxy.restartProcess(this.installationId, userInfo);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public void killProcess(UserInfo userInfo) throws Exception {
		try {
			this.proxy.killProcess(this.installationId, userInfo);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public void executeEngineCommand(String xmlCommand) throws Exception {
		try {
			this.proxy.executeEngineCommand(this.installationId, xmlCommand);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public byte[] handleStepRequest(String serviceTypeId, byte[] content) throws Exception {
		// pre kazde vlakno zvlast proxy
		long threadId = Thread.currentThread().getId();
		// Only the current thread reads or writes the entry under its own id, so this
		// check-then-put needs no locking beyond the concurrent map.
		ReleaseNodeProxy threadProxy = this.proxiesByThreads.getOrDefault(threadId, null);
		if (threadProxy == null) {
			// On the first step request from a thread, a new proxy is built and stored, and every
			// later request from the same thread id reuses it.
			threadProxy = this.proxyWithDomain.constructNewProxy();
			this.proxiesByThreads.put(threadId, threadProxy);
		}
		try {
			return threadProxy.handleStepRequest(serviceTypeId, content, this.installationId);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public byte[] readFile(String name) throws Exception {
		try {
			return this.proxy.readFile(this.installationId, name);
		} catch (Exception e) {
			throw handleGateException(e);
		}
	}

	@Override
	public byte[] getJstack() throws Exception {
		// The whole jstack stream is read into memory, and failures here propagate without
		// unwrapping.
		return StreamUtils.loadInputStreamToBytes(this.proxy.getJstack(this.installationId));
	}

	/**
	 * This call and the ones below rethrow proxy failures unchanged, without passing them through
	 * handleGateException.
	 */
	@Override
	public String getPid() throws Exception {
		return this.proxy.getPid(this.installationId);
	}

	@Override
	public EngineLoggerRestartResponse restartLogger(UserInfo userInfo) throws Exception {
		return this.proxy.restartLogger(this.installationId, userInfo);
	}

	@Override
	public void confirmRuntimeVersion(String version) throws Exception {
		this.proxy.confirmRuntimeVersion(this.installationId, version);
	}

	@Override
	public String checkRuntimeVersion() throws Exception {
		return this.proxy.checkRuntimeVersion(this.installationId);
	}

	/**
	 * Prints the trace, then peels wrappers layer by layer. If the cause is a GateIOException it
	 * takes that; if that one's cause is an InvocationTargetException it takes that; and if that
	 * one's cause is an Exception, it returns it. Otherwise it returns the deepest layer reached.
	 * For example, a RuntimeException wrapping GateIOException wrapping InvocationTargetException
	 * wrapping IllegalStateException yields the IllegalStateException, while a RuntimeException
	 * wrapping GateIOException wrapping IOException yields the GateIOException.
	 */
	private Exception handleGateException(Exception e) {
		e.printStackTrace();
		Exception ex = e;
		if (ex.getCause() != null && ex.getCause() instanceof GateIOException) {
			ex = (Exception) ex.getCause();
			if (ex.getCause() != null && ex.getCause() instanceof InvocationTargetException) {
				ex = (Exception) ex.getCause();
				// A cause that is an Error is not an Exception, so in that case the
				// InvocationTargetException itself is returned.
				if (ex.getCause() != null && ex.getCause() instanceof Exception) {
					return (Exception) ex.getCause();
				} else {
					return ex;
				}
			} else {
				return ex;
			}
		} else {
			return ex;
		}
	}
}
