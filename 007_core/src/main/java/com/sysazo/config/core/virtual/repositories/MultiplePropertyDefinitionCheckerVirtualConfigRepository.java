/*
 * Wraps another repository and, after it lists a node's children, marks properties that are
 * defined more than once in the same deployable scope. For a deployable, it collects that
 * deployable's own properties and, recursively, the properties of its generic snippets. For a
 * generic snippet whose parent is deployable, it walks the parent deployable's full listing
 * instead. The walk fills a per-call state object, and each listed property whose name that state
 * records as multiple gets the stored reason as its error.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class MultiplePropertyDefinitionCheckerVirtualConfigRepository implements VirtualConfigRepository {

	private VirtualConfigRepository parentRepository;

	public MultiplePropertyDefinitionCheckerVirtualConfigRepository(
			VirtualConfigRepository parentRepository) {
		this.parentRepository = parentRepository;
	}

	public List<VirtualConfigItemRecord> goInside(
			VirtualConfigItemRecord parent, ConfigContext configContext)
			throws Exception {
		List<VirtualConfigItemRecord> items = parentRepository.goInside(parent, configContext);
		if(items != null){
			// A fresh state per call keeps counts from one listing from leaking into another.
			MultiplePropertyDefinitionCheckerState state = new MultiplePropertyDefinitionCheckerState();
			if (parent.isDeployable()) {
				solveProperties(items, state, configContext);
			}
			// Listing the parent deployable also reaches this snippet through the generic-snippet
			// recursion, so its properties are counted alongside those of its siblings.
			if (parent.isGenericSnippet() && parent.getParent().isDeployable()) {
				solveProperties(parentRepository.goInside(parent.getParent(), configContext), state, configContext);
			}
			for (VirtualConfigItemRecord item : items) {
				if (item.isProperty()
						&& state.getMultiples().containsKey(item.getPropertyName())) {
					// The multiples map holds the error reason for each property name, so the
					// value is cast to String before it is stored on the item.
					item.setErrorWithReason((String) state.getMultiples().get(item.getPropertyName()));
				}
			}
		}
		return items;
	}

	/**
	 * Only properties are counted, and only generic snippets are descended into; all other record
	 * kinds are skipped.
	 */
	private void solveProperties(List<VirtualConfigItemRecord> items,
			MultiplePropertyDefinitionCheckerState state,
			ConfigContext configContext) throws Exception {
		if(items == null){
			return;
		}
		for (VirtualConfigItemRecord record : items) {
			if(record.isProperty()){
				state.singletonPropertyFound(record);
			} else if (record.isGenericSnippet()) {
				solveProperties(parentRepository.goInside(record, configContext), state, configContext);
			}
		}
	}
}
