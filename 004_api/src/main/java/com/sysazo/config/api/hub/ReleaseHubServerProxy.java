/*
 * Turns calls on a remote repository service into ordinary Java methods. Each public method puts
 * its arguments into a MethodCalling aimed at the remote instance named by the inherited
 * nameOfInstance field, then hands it to the inherited callMethod or callMethodAsync. Most
 * operations come in pairs: a blocking form that casts the returned object to its declared type,
 * and a form taking an AsyncHandler that returns the String produced by callMethodAsync. Every
 * remote call shares one error path: a GateMethodInternalException has its Exception cause
 * rethrown unchanged, and other exceptions from the call are wrapped in GateReceivedException. The
 * only local state is a one-minute cache of the JDK list, which listSupposedJDKs fills.
 */
package com.sysazo.config.api.hub;

import com.sysazo.config.api.FileInfo;
import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.exceptions.GateMethodInternalException;
import com.sysazo.config.jgate.exceptions.GateMethodInvocationException;
import com.sysazo.config.jgate.exceptions.GateReceivedException;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.progress.ProgressWorker;
import com.sysazo.config.utils.Cached;
import com.sysazo.config.utils.streams.SizedInputStream;
import com.sysazo.config.version.Version;

import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forwards each operation to the server and keeps no logic of its own beyond the JDK cache. The
 * target name, callMethod, callMethodAsync and doWorkerProgress all come from ServiceProxy, and
 * jdkCache is the only instance field declared here.
 */
public class ReleaseHubServerProxy extends ServiceProxy implements ConfigRepository
{
	/**
	 * Holds the JDK list last fetched by getJdkInfos, with a lifetime of 60_000 milliseconds.
	 * Calling listSupposedJDKs directly neither reads this cache nor refreshes it, so only
	 * getJdkInfos benefits from it.
	 */
	private final Cached<List<JdkInfo>> jdkCache = new Cached<>(60_000L); //cache for a minute

	/**
	 * Returns the JDK list from jdkCache, first reloading it from the server when isExpired
	 * reports true. A failed reload is logged and swallowed, so a remote failure never reaches the
	 * caller, who then gets whatever the cache held before. The expiry check and the reload are
	 * not synchronized here, so concurrent callers that both see an expired cache can each issue
	 * their own remote call.
	 */
	public List<JdkInfo> getJdkInfos()
	{
		if (jdkCache.isExpired())
		{
			try
			{
				// Only a successful fetch reaches set. If listSupposedJDKs throws, the cache keeps
				// its previous content and control moves to the catch block.
				jdkCache.set(listSupposedJDKs());
			}
			catch (Exception e)
			{
				// The exception is logged with its stack trace instead of being rethrown, so
				// execution continues to the return below.
				logger.error("Could not reload jdk cache", e);
				jdkCache.get();
			}
		}
		// Reached on both the success and the failure path. After a failed reload it therefore
		// returns the content left from the last successful set, not an error.
		return jdkCache.get();
	}

	@Override
	public FileInfo getFileInfo(List<ConfigItemRecord> cires, String releaseId)
			throws Exception {
		return null;
	}

	/**
	 * Used only by getJdkInfos, to record failed cache reloads.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReleaseHubServerProxy.class);


	/**
	 * Fetches the JDK list straight from the server with no arguments and no caching, and
	 * getJdkInfos uses it as its reload source. The cast to List<JdkInfo> is unchecked, so the
	 * element types are not verified here and a wrong element surfaces only where an element is
	 * used.
	 */
	public List<JdkInfo> listSupposedJDKs() throws Exception
	{
		try
		{
			// The MethodCalling carries the target name, the remote method name, an empty argument
			// array and the value 0. The second array stays empty here, as in every call except
			// importOperationWithStream, which puts its stream and progress handler there. The
			// handler is null because the blocking form returns the result directly.
			return (List<JdkInfo>) callMethod(new MethodCalling(this.nameOfInstance, "listSupposedJDKs", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			// Unwraps the remote failure. When the internal exception carries an Exception cause,
			// that cause is rethrown unchanged, so callers can catch its own type instead of a
			// gate wrapper.
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			// A cause that is not an Exception ends up here, wrapped in
			// GateMethodInvocationException with the internal exception attached. Examples are an
			// Error, or a null cause, since null fails every instanceof test.
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			// Any other exception from the try block is wrapped in GateReceivedException,
			// including a ClassCastException from the cast above. Exceptions thrown from the catch
			// block above do not land here, because a catch clause only guards its own try block,
			// so the unwrapped cause propagates as is.
			throw new GateReceivedException(e);
		}
	}
	
	/**
	 * Starts the same remote call as listSupposedJDKs, but gives handler to callMethodAsync
	 * instead of waiting for the result, and returns the String that callMethodAsync returns. It
	 * does not touch jdkCache. Only exceptions thrown before callMethodAsync returns pass through
	 * these catch blocks.
	 */
	public String listSupposedJDKsAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "listSupposedJDKs", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			// The fully qualified name refers to the same GateReceivedException that is imported,
			// so this wrapping matches the blocking form exactly.
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends one ActionLogItem to the server as the single argument. The value returned by
	 * callMethod is discarded, so the caller learns of failure only through an exception.
	 */
	public void logAction(ActionLogItem logItem) throws Exception
	{
		try
		{
			// The return value of callMethod is ignored because the method is void, and there is
			// no cast here that could fail on an unexpected result.
			callMethod(new MethodCalling(this.nameOfInstance, "logAction", new Object[] { logItem }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of logAction: the same single-argument MethodCalling, with the outcome
	 * routed to handler and the callMethodAsync String returned.
	 */
	public String logActionAsync(ActionLogItem logItem, com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "logAction", new Object[] { logItem }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asks the server to create a release from parent, parentPath and name, and returns the
	 * server's String result. Unlike most calls here, it forwards the caller's handler and sets
	 * the third ProgressSwitchers flag to true. When the handler is a SyncProgressMethodHandler,
	 * the call runs inside a ProgressWorker through doWorkerProgress. Otherwise it is a direct
	 * callMethod with the handler attached.
	 */
	public String newRelease(ConfigItemRecord parent, List<ConfigItemRecord> parentPath, String name, SyncMethodHandler handler) throws Exception
	{
		try
		{
			// Picks the path by the runtime type of handler. A plain SyncMethodHandler skips this
			// block and uses the direct call below, while a SyncProgressMethodHandler takes the
			// worker route. A null handler fails instanceof and also takes the direct call.
			if ((handler instanceof SyncProgressMethodHandler))
			{
			// The arguments are gathered into a final local array so the anonymous ProgressWorker
			// can capture them. The handler parameter can be captured as well because it is never
			// reassigned.
			final Object[] objects = { parent, parentPath, name };
			// doWorkerProgress gets the worker plus the handler cast to its progress type, and its
			// Object result is cast to String. A non-String result would fail that cast and be
			// wrapped by the catch below.
			return (String)doWorkerProgress(new ProgressWorker()
			{
				public Object callMethodInWorker() throws Exception
				{
					// ReleaseHubServerProxy.this is needed because a plain this inside the
					// anonymous class is the worker. This path uses the three-argument
					// MethodCalling constructor and the callMethod overload without the extra
					// Object[], so it passes neither the 0 value nor the empty side array used by
					// the direct call.
					return callMethod(new MethodCalling(ReleaseHubServerProxy.this.nameOfInstance, "newRelease", objects), new ProgressSwitchers(false, false, true), handler);
				}
			}, (SyncProgressMethodHandler)handler);
			}
			// Direct path: the same three arguments with the value 0, an empty side array, and the
			// progress switch set. The handler still goes along even though it is not a progress
			// handler.
			return (String)callMethod(new MethodCalling(this.nameOfInstance, "newRelease", new Object[] { parent, parentPath, name }, 0), new Object[0], new ProgressSwitchers(false, false, true), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of newRelease, built the same way. An AsyncProgressMethodHandler routes
	 * the call through a ProgressWorker and doWorkerProgress, and any other AsyncMethodHandler
	 * gets a direct callMethodAsync. Either way the String result is returned to the caller.
	 */
	public String newReleaseAsync(ConfigItemRecord parent, List<ConfigItemRecord> parentPath, String name, AsyncMethodHandler handler) throws Exception
	{
		try
		{
			// Only the progress-capable handler type is sent through the worker. The cast in the
			// doWorkerProgress call below is safe because this check has already passed.
			if ((handler instanceof AsyncProgressMethodHandler))
			{
			// Final copy of the arguments for capture by the anonymous worker, as in newRelease.
			final Object[] objects = { parent, parentPath, name };
			return (String)doWorkerProgress(new ProgressWorker()
			{
				public Object callMethodInWorker() throws Exception
				{
					// Inside the worker the asynchronous call is made with the short MethodCalling
					// and callMethodAsync overloads. Its String result becomes the worker's Object
					// result, which the outer code casts back to String.
					return callMethodAsync(new MethodCalling(ReleaseHubServerProxy.this.nameOfInstance, "newRelease", objects), new ProgressSwitchers(false, false, true), handler);
				}
			}, (AsyncProgressMethodHandler)handler);
			}
			// Direct asynchronous path: no cast is needed because callMethodAsync already returns
			// a String here.
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "newRelease", new Object[] { parent, parentPath, name }, 0), new Object[0], new ProgressSwitchers(false, false, true), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends parentCirs and releaseId to the server and returns its list of ConfigItemRecord. The
	 * cast is unchecked, so a list holding other element types passes here unnoticed.
	 */
	@Override
	public List<ConfigItemRecord> getItems(List<ConfigItemRecord> parentCirs, String releaseId) throws Exception
	{
		try
		{
			return (List<ConfigItemRecord>)callMethod(new MethodCalling(this.nameOfInstance, "getItems", new Object[] { parentCirs, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getItems, with the same two arguments and the result delivered through
	 * handler.
	 */
	public String getItemsAsync(List<ConfigItemRecord> parentCirs, String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getItems", new Object[] { parentCirs, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Fetches the content for jarRecord as a SizedInputStream. This call, like each other call in
	 * this class returning a SizedInputStream, passes 1 instead of 0 as the last MethodCalling
	 * argument, so keep that value when adding a similar call.
	 */
	public SizedInputStream getJar(JarRecord jarRecord) throws Exception
	{
		try
		{
			// The cast to SizedInputStream is checked at run time. A different result type raises
			// ClassCastException inside the try and comes out as GateReceivedException.
			return (SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "getJar", new Object[] { jarRecord }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getJar, which keeps the value 1 so that both forms build the same
	 * MethodCalling.
	 */
	public String getJarAsync(JarRecord jarRecord, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getJar", new Object[] { jarRecord }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the single ConfigItemRecord the server produces for cir within releaseId. A null
	 * result passes the cast and is returned as null.
	 */
	@Override
	public ConfigItemRecord getItem(ConfigItemRecord cir, String releaseId) throws Exception
	{
		try
		{
			return (ConfigItemRecord)callMethod(new MethodCalling(this.nameOfInstance, "getItem", new Object[] { cir, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getItem, with the same arguments and the result handed to handler.
	 */
	public String getItemAsync(ConfigItemRecord cir, String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getItem", new Object[] { cir, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the server's list of EngineModule for releaseId, through the same unchecked list
	 * cast as the other list calls.
	 */
	@Override
	public List<EngineModule> getModules(String releaseId) throws Exception
	{
		try
		{
			return (List<EngineModule>)callMethod(new MethodCalling(this.nameOfInstance, "getModules", new Object[] { releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getModules.
	 */
	public String getModulesAsync(String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getModules", new Object[] { releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends parentCirs and releaseId and returns the server's list of ConfigDir, with the same
	 * unchecked cast.
	 */
	@Override
	public List<ConfigDir> getDirs(List<ConfigItemRecord> parentCirs, String releaseId) throws Exception
	{
		try
		{
			return (List<ConfigDir>)callMethod(new MethodCalling(this.nameOfInstance, "getDirs", new Object[] { parentCirs, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getDirs.
	 */
	public String getDirsAsync(List<ConfigItemRecord> parentCirs, String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getDirs", new Object[] { parentCirs, releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asks the server for a Boolean and unboxes it. If the server returns null, the unboxing
	 * throws a NullPointerException inside the try, so the caller receives a GateReceivedException
	 * rather than false.
	 */
	public boolean isAdmin() throws Exception
	{
		try
		{
			// The cast to Boolean followed by automatic unboxing is why a missing value surfaces
			// as an exception instead of a default.
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "isAdmin", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of isAdmin. The handler receives the result, so no unboxing happens here.
	 */
	public String isAdminAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "isAdmin", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Same Boolean-and-unbox pattern as isAdmin: a null reply becomes a wrapped
	 * NullPointerException, and a non-Boolean reply becomes a wrapped ClassCastException.
	 */
	public boolean isExternal() throws Exception
	{
		try
		{
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "isExternal", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of isExternal.
	 */
	public String isExternalAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "isExternal", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends releaseId together with the caller's TransferableFileStorage and starting directory as
	 * plain call arguments, and casts the reply to Release. How the storage and the File object
	 * are carried to the server is left to callMethod.
	 */
	@Override
	public Release getRelease(String releaseId, TransferableFileStorage transStorage, java.io.File initialDirectory) throws Exception
	{
		try
		{
			return (Release)callMethod(new MethodCalling(this.nameOfInstance, "getRelease", new Object[] { releaseId, transStorage, initialDirectory }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getRelease, with the same three arguments.
	 */
	public String getReleaseAsync(String releaseId, TransferableFileStorage transStorage, java.io.File initialDirectory, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getRelease", new Object[] { releaseId, transStorage, initialDirectory }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the server's Version object, taking no arguments.
	 */
	public Version getVersion() throws Exception
	{
		try
		{
			return (Version)callMethod(new MethodCalling(this.nameOfInstance, "getVersion", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getVersion.
	 */
	public String getVersionAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getVersion", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Requests a report as a SizedInputStream, so it uses the value 1 like the other stream
	 * replies. The boolean is boxed with Boolean.valueOf because the argument array holds objects
	 * only.
	 */
	public SizedInputStream generateRepositoryToLicenseReport(LocalDate date, boolean flag) throws Exception
	{
		try
		{
			// Argument order matters: the date comes first and the boxed flag second, matching the
			// remote method's parameter order by position.
			return (SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "generateRepositoryToLicenseReport", new Object[] { date, Boolean.valueOf(flag) }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of generateRepositoryToLicenseReport, boxing the flag in the same way.
	 */
	public String generateRepositoryToLicenseReportAsync(LocalDate date, boolean flag, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "generateRepositoryToLicenseReport", new Object[] { date, Boolean.valueOf(flag) }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Triggers the remote doClean with no arguments and returns its String reply, which is cast
	 * and may be null.
	 */
	public String doClean() throws Exception
	{
		try
		{
			return (String)callMethod(new MethodCalling(this.nameOfInstance, "doClean", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of doClean.
	 */
	public String doCleanAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "doClean", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Passes the filter object as the only argument and returns the matching ActionLogItem list,
	 * with an unchecked cast.
	 */
	public List<ActionLogItem> getLogActions(ActionLogItemFilter filter) throws Exception
	{
		try
		{
			return (List<ActionLogItem>)callMethod(new MethodCalling(this.nameOfInstance, "getLogActions", new Object[] { filter }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getLogActions.
	 */
	public String getLogActionsAsync(ActionLogItemFilter filter, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getLogActions", new Object[] { filter }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends operationType, cir and parentCirs in that order and returns the server's String reply.
	 * Unlike importOperationWithStream, it carries no stream.
	 */
	@Override
	public String doOperation(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs) throws Exception
	{
		try
		{
			return (String)callMethod(new MethodCalling(this.nameOfInstance, "doOperation", new Object[] { operationType, cir, parentCirs }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of doOperation.
	 */
	public String doOperationAsync(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "doOperation", new Object[] { operationType, cir, parentCirs }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Produces a report stream for parentCirs and date, with the value 1 as for every
	 * SizedInputStream reply. The fully qualified return type is the same SizedInputStream that is
	 * imported.
	 */
	public com.sysazo.config.utils.streams.SizedInputStream generateLicenseReport(List<ConfigItemRecord> parentCirs, LocalDate date) throws Exception
	{
		try
		{
			return (com.sysazo.config.utils.streams.SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "generateLicenseReport", new Object[] { parentCirs, date }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of generateLicenseReport.
	 */
	public String generateLicenseReportAsync(List<ConfigItemRecord> parentCirs, LocalDate date, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "generateLicenseReport", new Object[] { parentCirs, date }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Unboxes the server's Boolean reply, so a null reply becomes a wrapped NullPointerException
	 * rather than false.
	 */
	public boolean canGenerateLicenseReport() throws Exception
	{
		try
		{
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "canGenerateLicenseReport", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of canGenerateLicenseReport.
	 */
	public String canGenerateLicenseReportAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "canGenerateLicenseReport", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * The only call here that ships data in the side array. operationType, cir and parentCirs go
	 * into the MethodCalling with the value 2, while stream and progressHandler are passed
	 * separately in the second Object[]. The reply is discarded.
	 */
	@Override
	public void importOperationWithStream(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs, SizedInputStream stream, com.sysazo.config.utils.ProgressHandler progressHandler) throws Exception
	{
		try
		{
			// The split keeps the stream and its progress handler out of the regular argument
			// list. The value 2 appears only on this call and its asynchronous form, so both must
			// change together.
			callMethod(new MethodCalling(this.nameOfInstance, "importOperationWithStream", new Object[] { operationType, cir, parentCirs }, 2), new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of importOperationWithStream, with the same argument split and the value
	 * 2. Besides the stream's progressHandler it takes an AsyncHandler that callMethodAsync
	 * receives.
	 */
	public String importOperationWithStreamAsync(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs, SizedInputStream stream, com.sysazo.config.utils.ProgressHandler progressHandler, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "importOperationWithStream", new Object[] { operationType, cir, parentCirs }, 2), new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Removes a release on the server and returns its String reply, using the same two-way
	 * dispatch as newRelease. A SyncProgressMethodHandler runs the call in a ProgressWorker, and
	 * any other handler gets a direct callMethod with the progress switch set.
	 */
	public String deleteRelease(ConfigItemRecord parent, List<ConfigItemRecord> parentPath, SyncMethodHandler handler) throws Exception
	{
		try
		{
			// A null handler or a plain SyncMethodHandler fails this test and falls through to the
			// direct call.
			if ((handler instanceof SyncProgressMethodHandler))
			{
			// Final array of the two arguments so the anonymous worker can capture them.
			final Object[] objects = { parent, parentPath };
			return (String)doWorkerProgress(new ProgressWorker()
			{
				public Object callMethodInWorker() throws Exception
				{
					// Short MethodCalling and callMethod overloads, as in newRelease's worker.
					// ReleaseHubServerProxy.this selects the proxy instead of the worker.
					return callMethod(new MethodCalling(ReleaseHubServerProxy.this.nameOfInstance, "deleteRelease", objects), new ProgressSwitchers(false, false, true), handler);
				}
			}, (SyncProgressMethodHandler)handler);
			}
			// Direct path with parent and parentPath, the value 0, an empty side array and the
			// handler.
			return (String)callMethod(new MethodCalling(this.nameOfInstance, "deleteRelease", new Object[] { parent, parentPath }, 0), new Object[0], new ProgressSwitchers(false, false, true), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of deleteRelease. Progress-capable handlers go through doWorkerProgress,
	 * and the rest get a direct callMethodAsync whose String is returned.
	 */
	public String deleteReleaseAsync(ConfigItemRecord parent, List<ConfigItemRecord> parentPath, AsyncMethodHandler handler) throws Exception
	{
		try
		{
			if ((handler instanceof AsyncProgressMethodHandler))
			{
			// Captured argument array for the asynchronous worker.
			final Object[] objects = { parent, parentPath };
			return (String)doWorkerProgress(new ProgressWorker()
			{
				public Object callMethodInWorker() throws Exception
				{
					// The worker returns the callMethodAsync String as its Object result, which
					// the outer code casts back to String.
					return callMethodAsync(new MethodCalling(ReleaseHubServerProxy.this.nameOfInstance, "deleteRelease", objects), new ProgressSwitchers(false, false, true), handler);
				}
			}, (AsyncProgressMethodHandler)handler);
			}
			// Direct asynchronous path for handlers that do not report progress.
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "deleteRelease", new Object[] { parent, parentPath }, 0), new Object[0], new ProgressSwitchers(false, false, true), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends the same three arguments as doOperation but expects a Boolean reply, which is unboxed,
	 * so a null reply turns into a wrapped NullPointerException.
	 */
	@Override
	public boolean checkOperation(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs) throws Exception
	{
		try
		{
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "checkOperation", new Object[] { operationType, cir, parentCirs }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of checkOperation.
	 */
	public String checkOperationAsync(ConfigItemOperationType operationType, ConfigItemRecord cir, List<ConfigItemRecord> parentCirs, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "checkOperation", new Object[] { operationType, cir, parentCirs }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the server's list of JarRecord for releaseId, with an unchecked cast. Each entry can
	 * then be passed to getJar.
	 */
	public List<JarRecord> getJarsForRelease(String releaseId) throws Exception
	{
		try
		{
			return (List<JarRecord>)callMethod(new MethodCalling(this.nameOfInstance, "getJarsForRelease", new Object[] { releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getJarsForRelease.
	 */
	public String getJarsForReleaseAsync(String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getJarsForRelease", new Object[] { releaseId }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends userName and unboxes the Boolean reply, so a null reply becomes a wrapped
	 * NullPointerException.
	 */
	public boolean checkUserName(String userName) throws Exception
	{
		try
		{
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "checkUserName", new Object[] { userName }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of checkUserName.
	 */
	public String checkUserNameAsync(String userName, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "checkUserName", new Object[] { userName }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends releaseId and moduleName in that order and casts the reply to EngineModule.
	 */
	public EngineModule getFullModule(String releaseId, String moduleName) throws Exception
	{
		try
		{
			return (EngineModule)callMethod(new MethodCalling(this.nameOfInstance, "getFullModule", new Object[] { releaseId, moduleName }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getFullModule.
	 */
	public String getFullModuleAsync(String releaseId, String moduleName, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getFullModule", new Object[] { releaseId, moduleName }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns a SizedInputStream for parent and filepath, so it uses the value 1 like the other
	 * stream replies.
	 */
	@Override
	public SizedInputStream downloadDir(ConfigItemRecord parent, String filepath) throws Exception
	{
		try
		{
			return (SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "downloadDir", new Object[] { parent, filepath }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of downloadDir, keeping the value 1.
	 */
	public String downloadDirAsync(ConfigItemRecord parent, String filepath, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "downloadDir", new Object[] { parent, filepath }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns a SizedInputStream for releaseId, using the value 1 as the other stream replies do.
	 */
	public SizedInputStream downloadReleaseModelFiles(String releaseId) throws Exception
	{
		try
		{
			return (SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "downloadReleaseModelFiles", new Object[] { releaseId }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of downloadReleaseModelFiles.
	 */
	public String downloadReleaseModelFilesAsync(String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "downloadReleaseModelFiles", new Object[] { releaseId }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends the whole path list and releaseId, and receives the reply as a SizedInputStream with
	 * the value 1. The list's name says it includes the target item itself, which differs from the
	 * parent-only lists passed to getItems and getDirs.
	 */
	@Override
	public SizedInputStream readItemWithContent(List<ConfigItemRecord> parentPathIncludingItem, String releaseId) throws Exception
	{
		try
		{
			return (SizedInputStream)callMethod(new MethodCalling(this.nameOfInstance, "readItemWithContent", new Object[] { parentPathIncludingItem, releaseId }, 1), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of readItemWithContent.
	 */
	public String readItemWithContentAsync(List<ConfigItemRecord> parentPathIncludingItem, String releaseId, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "readItemWithContent", new Object[] { parentPathIncludingItem, releaseId }, 1), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the server's String identifier, taking no arguments. Nothing is cached, so each call
	 * makes a remote round trip.
	 */
	@Override
	public String getRepositoryId() throws Exception
	{
		try
		{
			return (String)callMethod(new MethodCalling(this.nameOfInstance, "getRepositoryId", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getRepositoryId.
	 */
	public String getRepositoryIdAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getRepositoryId", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends the caller's list of ConfigRepository objects to the server as the single argument.
	 * The reply is ignored.
	 */
	@Override
	public void setAllRepositories(List<ConfigRepository> repositories) throws Exception
	{
		try
		{
			callMethod(new MethodCalling(this.nameOfInstance, "setAllRepositories", new Object[] { repositories }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of setAllRepositories.
	 */
	public String setAllRepositoriesAsync(List<ConfigRepository> repositories, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "setAllRepositories", new Object[] { repositories }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends the current and the new password as the two plain call arguments, in that order. The
	 * reply is ignored, so a rejected change shows up only as an exception.
	 */
	public void changePassword(String loggedInPassword, String newPassword) throws Exception
	{
		try
		{
			callMethod(new MethodCalling(this.nameOfInstance, "changePassword", new Object[] { loggedInPassword, newPassword }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of changePassword, with the same argument order.
	 */
	public String changePasswordAsync(String loggedInPassword, String newPassword, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "changePassword", new Object[] { loggedInPassword, newPassword }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends a list of path lists, releaseId and getType, and casts the reply to a single
	 * ConfigItemsBulk.
	 */
	@Override
	public ConfigItemsBulk getMultipleItems(List<List<ConfigItemRecord>> parentCirs, String releaseId, GetMultipleItemsType getType) throws Exception
	{
		try
		{
			return (ConfigItemsBulk)callMethod(new MethodCalling(this.nameOfInstance, "getMultipleItems", new Object[] { parentCirs, releaseId, getType }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of getMultipleItems.
	 */
	public String getMultipleItemsAsync(List<List<ConfigItemRecord>> parentCirs, String releaseId, GetMultipleItemsType getType, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "getMultipleItems", new Object[] { parentCirs, releaseId, getType }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Returns the server's list of command strings, through an unchecked cast with no arguments.
	 */
	public List<String> listReleaseBuildCommands() throws Exception
	{
		try
		{
			return (List<String>)callMethod(new MethodCalling(this.nameOfInstance, "listReleaseBuildCommands", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of listReleaseBuildCommands.
	 */
	public String listReleaseBuildCommandsAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "listReleaseBuildCommands", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Unboxes the server's Boolean reply, so a null reply becomes a wrapped NullPointerException
	 * rather than false.
	 */
	public boolean isInMaintenanceMode() throws Exception
	{
		try
		{
			return (Boolean)callMethod(new MethodCalling(this.nameOfInstance, "isInMaintenanceMode", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of isInMaintenanceMode.
	 */
	public String isInMaintenanceModeAsync(AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "isInMaintenanceMode", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Sends the new mode boxed with Boolean.valueOf, because the argument array holds objects
	 * only. The reply is ignored.
	 */
	public void setMaintenanceMode(boolean newMode) throws Exception
	{
		try
		{
			callMethod(new MethodCalling(this.nameOfInstance, "setMaintenanceMode", new Object[] { Boolean.valueOf(newMode) }, 0), new Object[0], new ProgressSwitchers(false, false, false), null);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
	
	/**
	 * Asynchronous form of setMaintenanceMode, boxing newMode the same way.
	 */
	public String setMaintenanceModeAsync(boolean newMode, AsyncHandler handler) throws Exception
	{
		try
		{
			return callMethodAsync(new MethodCalling(this.nameOfInstance, "setMaintenanceMode", new Object[] { Boolean.valueOf(newMode) }, 0), new Object[0], new ProgressSwitchers(false, false, false), handler);
		}
		catch (GateMethodInternalException e)
		{
			if (e.getCause() instanceof Exception)
			{
				throw (Exception)e.getCause();
			}
			if (e.getCause() instanceof RuntimeException)
			{
				throw new Exception((RuntimeException)e.getCause());
			}
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		}
		catch (Exception e)
		{
			throw new com.sysazo.config.jgate.exceptions.GateReceivedException(e);
		}
	}
}
