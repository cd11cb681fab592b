/*
 * Adds a move check on top of whatever the parent layer allows. When a folder-type record is moved
 * onto a path ending in the same type, the path's parent ids are walked from the end to see
 * whether the record is an ancestor of the destination. All other operations are decided by the
 * parent alone.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Refuses a MOVE of a folder into itself or into one of its own child folders.
 */
public class RecurseConsistencyConfigRepository extends ConfigRepositoryAdapter
{
	/**
	 * Folder types the move check applies to. It runs only when the record and the last path
	 * element have the same type from this set.
	 */
	private Set<ConfigItemRecordType> types;

	public RecurseConsistencyConfigRepository(ConfigRepository parent)
	{
		super(parent);
		types = new HashSet<ConfigItemRecordType>();
		types.add(ConfigItemRecordType.CONFIGURATOR_FOLDER);
		types.add(ConfigItemRecordType.RELEASEHUB_FOLDER);
		types.add(ConfigItemRecordType.RELEASEHUB_USERS_FOLDER);
	}

	public boolean checkOperation(ConfigItemOperationType operation, ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception
	{
		// The parent decides first, and a refusal there is final.
		if (parent.checkOperation(operation, record, path))
		{
			if (operation == ConfigItemOperationType.MOVE && types.contains(record.getType()))
				if (path.get(path.size() - 1).getType() == record.getType())
					return checkMoveIntoItsOwnChild(record, path);

			return true;
		}
		return false;
	}

	/**
	 * Walks the path from its end toward the start. It returns false when the last element is the
	 * record itself, or when some element's parent id equals the record's id. It returns true on
	 * reaching an element whose parent is empty or starts with "root", or when the path runs out.
	 * Example: moving folder F onto path [A, B], where B's parent is F, returns false.
	 */
	private boolean checkMoveIntoItsOwnChild(ConfigItemRecord record, List<ConfigItemRecord> path) throws Exception
	{
		int currentIndex = path.size() - 1;
		if (record.getItemId().equals(path.get(currentIndex).getItemId())) return false;

		for (; currentIndex >= 0; currentIndex--)
		{
			if (path.get(currentIndex).getParent().equals("") || path.get(currentIndex).getParent().startsWith("root"))
				return true;

			if (record.getItemId().equals(path.get(currentIndex).getParent()))
				return false;
		}

		return true;
	}
}
