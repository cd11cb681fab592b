package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

/**
 * Decorator that fills in property counts on snippet and linked-module records, delegating the
 * listing itself to the parent repository.
 */
public class NumberOfPropertiesSolverVirtualRepository implements VirtualConfigRepository{

	private VirtualConfigRepository parentRepository;
	
	public NumberOfPropertiesSolverVirtualRepository(VirtualConfigRepository parentRepository){
		this.parentRepository = parentRepository;
	}

	public List<VirtualConfigItemRecord> goInside(
			VirtualConfigItemRecord parent, ConfigContext configContext)
			throws Exception {
		List<VirtualConfigItemRecord> ret = parentRepository.goInside(parent, configContext);
		
		//solve subsnippets and inherited linked modules for deployables
		if (parent.isDeployable() && ret != null) {
			// get subsnippets and solve numbers
			for (VirtualConfigItemRecord subsnippet : VirtualConfigUtils.getSnippets(ret)) {
				// Each subsnippet is opened through the parent repository, not this one, so its
				// counts come from its raw contents.
				VirtualConfigUtils.setRecordNumbers(subsnippet, parentRepository.goInside(subsnippet, configContext));
			}
			// get inherited modules and solve their numbers
			for (VirtualConfigItemRecord linkedModule : VirtualConfigUtils.getLinkedModules(ret)) {
				// Linked modules without a resolved module are skipped, since there is no module
				// id to look up properties by.
				if(linkedModule.getModule() != null){
					VirtualConfigUtils.setRecordNumbers(linkedModule,
							VirtualConfigUtils.getPropertiesInModule(ret,
									configContext.getModulesBuffer()
											.getPropertiesInModule(linkedModule.getModule().getId())));
				}
			}
		// if it is a class snippet then we have to solve numbers for properties directly
		// they are not inherited
		} else if (parent.isClassSnippet()) {
			// solve numbers for properties directly in the record
			for (VirtualConfigItemRecord inheritedModule : VirtualConfigUtils.getLinkedModules(ret)) {
				// Unlike the deployable branch, there is no null check on the module or on ret
				// here; either being null throws.
				VirtualConfigUtils.setRecordNumbers(inheritedModule, VirtualConfigUtils.getPropertiesInModule(ret,
										configContext.getModulesBuffer()
												.getPropertiesInModule(inheritedModule.getModule().getId())));
			}
		}

		return ret;
	}
}
