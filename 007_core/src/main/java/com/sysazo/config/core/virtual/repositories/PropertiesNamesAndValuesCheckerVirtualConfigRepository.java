/*
 * Wraps another repository and, when the context defines a release, validates each property in a
 * listing against the modules buffer, storing the check's result as the property's error reason.
 * The check used depends on the listed parent. Class snippets are checked against their class's
 * modules, generic snippets against singleton modules, and deployables against the modules linked
 * in the same listing. Listings are returned unchanged in structure.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class PropertiesNamesAndValuesCheckerVirtualConfigRepository implements VirtualConfigRepository {

	private VirtualConfigRepository parentVirtualConfigRepository;

	public PropertiesNamesAndValuesCheckerVirtualConfigRepository(VirtualConfigRepository parentVirtualConfigRepository) {
		this.parentVirtualConfigRepository = parentVirtualConfigRepository;
	}
	
	public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext)
			throws Exception {
		List<VirtualConfigItemRecord> items = parentVirtualConfigRepository.goInside(parent, configContext);
		
		// Without a defined release, or for a null listing, the items pass through with no checks.
		if(configContext.isReleaseDefined() && items != null){

			// checks and solve duplicated properties and values
			for(VirtualConfigItemRecord item : VirtualConfigUtils.getProperties(items) ) {
				// The branch order matters if a parent satisfies more than one kind test: the
				// class-snippet check wins, and a parent matching none leaves the property
				// untouched.
				if(parent.isClassSnippet()) {
					// check only against linked class and parents classes modules 
					item.setErrorWithReason(configContext.getModulesBuffer().checkClassProperty(item.getVirtualProperty(), 
							parent.getLastConfigRecord().getSubType()));
				} else if(parent.isGenericSnippet()) {
					// check only against singleton modules 
					item.setErrorWithReason(configContext.getModulesBuffer().checkSingletonProperty(item.getVirtualProperty()));
				} else if(parent.isDeployable()) {
					// check only against inherited modules 
					item.setErrorWithReason(configContext.getModulesBuffer().checkPropertyWithSpecifiedModules(item.getVirtualProperty(),
							VirtualConfigUtils.getLinkedModules(items)));
				}
			}
		}

		return items;
	}
}
