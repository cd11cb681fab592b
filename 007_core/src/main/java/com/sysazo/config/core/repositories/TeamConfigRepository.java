/*
 * Connects to a team repository server through a socket gate node and uses the returned proxy as
 * the innermost repository. Six layers are stacked on the proxy, and this object delegates to the
 * outermost one. Before the stack is consulted on an edit check, the server is asked whether the
 * user may edit on the path, and that answer is remembered per path key.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.team.TeamRepositoryServerProxy;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.configuratormodel.ConfiguratorModelConfigRepository;
import com.sysazo.config.core.utils.ItemsStorageUtils;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamConfigRepository extends ConfigRepositoryAdapter
{
	private TeamRepositoryServerProxy proxy;
	/**
	 * Server answers by path key. The shown code never removes entries, so an answer holds for the
	 * life of this object.
	 */
	private Map<String, Boolean> checkResponses = new HashMap<String, Boolean>();
	private String user;

	public TeamConfigRepository(String url, String user, String password) throws Exception
	{
		this.user = user;
		GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
		gateNodeConfiguration.addInt("DISABLE_CLIENT_CALLING", 1);
		gateNodeConfiguration.getInt("CLIENT_DUMMY_REQUEST_PERIOD", 60000);
		SocketGateNode httpGateNode = new SocketGateNode(gateNodeConfiguration); // create GateNode
		GateNodeProxy gateNodeProxy = httpGateNode.connect(url, user, password); //connect to server
		// The cast through Object lets the compiler accept the conversion. A proxy of another type
		// fails at run time with ClassCastException.
		proxy = (TeamRepositoryServerProxy) (Object) gateNodeProxy.getProxy(); //get proxy object to communicate with server

		// The proxy is innermost and each numbered layer wraps the one before, so calls reach the
		// proxy last.
		setParent(new DisableReleaseEditConfigRepository( //seventh
				new LinkableItemsConfigRepository( //sixth
						new RecurseConsistencyConfigRepository( //fifth
								new FinalizeItemsConfigRepository( //fourth
										new ConfiguratorModelConfigRepository( //third
												new HasContentConfigRepository(  //second
														proxy  //first, top layer
												) 
										)
								)
						)
				)
		));
	}

	public String doOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception
	{
		// Goes straight to the layer stack without consulting checkResponses.
		return parent.doOperation(operation, record, path);
	}

	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception
	{
		// The cached answer depends only on the path key, not on the operation or record. Example:
		// once a check on path P has asked the server, every later check on P reuses that answer.
		// A cached false refuses without asking the parent.
		String key = ItemsStorageUtils.getKeyFromPath(path);
		if (checkResponses.containsKey(key))
			if (checkResponses.get(key))
				return parent.checkOperation(operation, record, path);
			else
				return false;

		// The server is asked only the first time a path key is seen.
		boolean response = proxy.canUserEditOnPath(path);
		checkResponses.put(key, response);
		if (response)
			return parent.checkOperation(operation, record, path);
		else
			return false;
	}

	public TeamRepositoryServerProxy getProxy()
	{
		return proxy;
	}

	public String getUser()
	{
		return user;
	}
}
