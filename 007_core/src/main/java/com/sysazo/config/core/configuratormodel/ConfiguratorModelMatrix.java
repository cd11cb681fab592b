/*
 * Encodes the configurator tree's placement rules as nested switches: given a child type, whether
 * it is placed normally or as a link, and a parent type, it answers whether that placement is
 * allowed. The outer switch picks the parent, the middle one the placement kind, the inner one the
 * child; any unlisted combination returns false. For example, MODULE linked under ARCHITECTURE is
 * allowed, but MODULE placed normally there is not.
 */
package com.sysazo.config.core.configuratormodel;

import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.utils.PlacementType;

public class ConfiguratorModelMatrix {

	/**
	 * A null where throws NullPointerException; a null how or what throws only when an outer
	 * switch reaches a switch on it, otherwise the result is false.
	 */
	public static boolean canBeAddInside(final ConfigItemRecordType what, final PlacementType how, final ConfigItemRecordType where) throws Exception {
		switch (where) {
		case CONFIGURATOR_FOLDER:
			switch (how) {
			// The two lists differ: STANDALONE_FILE and RELEASE_NODE are allowed only normally,
			// RELEASE only as a link.
			case NORMAL:
				switch (what) {
				case CONFIGURATOR_FOLDER:
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case DIR:
				case STANDALONE_FILE:
				case MODULE:
				case ARCHITECTURE:
				case DEPLOYMENT:
				case SCENARIO:
				case RELEASE_NODE:
				case DOCUMENT:
				case MULTI_SCENARIO:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case CONFIGURATOR_FOLDER:
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case DIR:
				case MODULE:
				case ARCHITECTURE:
				case RELEASE:
				case DEPLOYMENT:
				case SCENARIO:
				case DOCUMENT:
				case MULTI_SCENARIO:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// Generic and class snippets share identical rules: properties, dirs and standalone files
		// normally, and only dirs as links.
		case GENERIC_SNIPPET:
			switch (how) {
			case NORMAL:
				switch (what) {
				case PROPERTY:
				case DIR:
				case STANDALONE_FILE:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case DIR:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case CLASS_SNIPPET:
			switch (how) {
			case NORMAL:
				switch (what) {
				case PROPERTY:
				case DIR:
				case STANDALONE_FILE:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case DIR:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// A DIR accepts no links, only FILE_IN_DIR and FOLDER_IN_DIR; a FOLDER_IN_DIR in turn
		// accepts only FILE_IN_DIR, so folders cannot nest.
		case DIR:
			switch (how) {
			case NORMAL:
				switch (what) {
				case FILE_IN_DIR:
				case FOLDER_IN_DIR:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// ARCHITECTURE accepts only linked MODULE records and nothing placed normally.
		case ARCHITECTURE:
			switch (how) {
			case LINKED:
				switch (what) {
				case MODULE:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case RELEASE:
			switch (how) {
			case NORMAL:
				switch (what) {
				case STANDALONE_FILE:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case FOLDER_IN_DIR:
			switch (how) {
			case NORMAL:
				switch (what) {
				case FILE_IN_DIR:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// DEPLOYMENT and SCENARIO accept the same linked types; placed normally, DEPLOYMENT takes
		// STANDALONE_FILE where SCENARIO takes FILE_IN_DIR.
		case DEPLOYMENT:
			switch (how) {
			case NORMAL:
				switch (what) {
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case PROPERTY:
				case DIR:
				case STANDALONE_FILE:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case DIR:
				case MODULE:
				case ARCHITECTURE:
				case RELEASE:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case CONFIGURATOR_USERS_FOLDER:
			switch (how) {
			case NORMAL:
				switch (what) {
				case CONFIGURATOR_USERS_FOLDER:
				case GROUP:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// A GROUP holds users normally and configurator folders only as links.
		case GROUP:
			switch (how) {
			case NORMAL:
				switch (what) {
				case USER:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case CONFIGURATOR_FOLDER:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case SCENARIO:
			switch (how) {
			case NORMAL:
				switch (what) {
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case PROPERTY:
				case DIR:
				case FILE_IN_DIR:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case GENERIC_SNIPPET:
				case CLASS_SNIPPET:
				case DIR:
				case MODULE:
				case ARCHITECTURE:
				case RELEASE:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// RELEASE_NODE allows the same two types, CONFIGURATOR_FOLDER and GENERIC_SNIPPET, in
		// either placement.
		case RELEASE_NODE:
			switch (how) {
			case NORMAL:
				switch (what) {
				case CONFIGURATOR_FOLDER:
				case GENERIC_SNIPPET:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case CONFIGURATOR_FOLDER:
				case GENERIC_SNIPPET:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case DOCUMENT:
			switch (how) {
			case NORMAL:
				switch (what) {
				case FILE_IN_DIR:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		case MULTI_SCENARIO:
			switch (how) {
			case NORMAL:
				switch (what) {
				case GENERIC_SNIPPET:
				case DIR:
				case FILE_IN_DIR:
				case DEPLOYMENT:
					return true;
				default:
					return false;
				}
			case LINKED:
				switch (what) {
				case GENERIC_SNIPPET:
				case DIR:
				case RELEASE:
					return true;
				default:
					return false;
				}
			default:
				return false;
			}
		// Parent types without a case here, such as PROPERTY, USER, MODULE or FILE_IN_DIR, accept
		// nothing.
		default:
			return false;
		}
	}
}
