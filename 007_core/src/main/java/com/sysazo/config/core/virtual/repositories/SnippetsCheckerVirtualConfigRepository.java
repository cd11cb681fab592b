/*
 * Wraps another repository and, for each snippet in a listing, fetches that snippet's own children
 * from the wrapped repository. It hands the snippet and those children to a utility that sets the
 * snippet's error state.
 */
package com.sysazo.config.core.virtual.repositories;

import com.sysazo.config.core.utils.VirtualConfigUtils;
import com.sysazo.config.core.virtual.ConfigContext;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.core.virtual.VirtualConfigRepository;

import java.util.List;

public class SnippetsCheckerVirtualConfigRepository implements VirtualConfigRepository {

	private VirtualConfigRepository parentVirtualConfigRepository;

	public SnippetsCheckerVirtualConfigRepository(VirtualConfigRepository parentVirtualConfigRepository) {
		this.parentVirtualConfigRepository = parentVirtualConfigRepository;
	}
	
	public List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord parent, ConfigContext configContext)
			throws Exception {
		List<VirtualConfigItemRecord> items = parentVirtualConfigRepository.goInside(parent, configContext);
		// A null listing is passed on as null rather than replaced with an empty list.
		if (items == null) {
			return null;
		}
		
		for (VirtualConfigItemRecord record : items) {
			if (record.isSnippet()) {
				// The children come from the wrapped repository, not this one, so the checks made
				// here are not applied to them.
				VirtualConfigUtils.setError(record, parentVirtualConfigRepository.goInside(record, configContext));
			}
		}
		
		return items;
	}
}
