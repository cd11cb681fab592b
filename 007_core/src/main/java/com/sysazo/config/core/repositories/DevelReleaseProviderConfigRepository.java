/*
 * Wraps a parent repository and serves a DevelRelease built from the project root. The static
 * DevelRelease.develRelease is reused for as long as a fingerprint of fixed directories under the
 * repository root stays unchanged. The fingerprint is computed only when a cached release exists.
 * When it differs from the last one seen, the cached release is cleared and a new DevelRelease is
 * constructed.
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.WorldsBindingConstants;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.Release;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.release.DevelRelease;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

import java.io.File;

public class DevelReleaseProviderConfigRepository extends ConfigRepositoryAdapter {

	private File projectRoot;
	private File repositoryRoot;
	/**
	 * Starts empty and belongs to this instance, while the cached release it guards is static and
	 * shared.
	 */
	private String lastHash = "";

	public DevelReleaseProviderConfigRepository(ConfigRepository parent, File root, File projectRoot) {
		super(parent);
		this.projectRoot = projectRoot;
		this.repositoryRoot = root;
	}
	
	@Override
	public Release getRelease(String releaseId, TransferableFileStorage jarStorage, File modulesCacheDir) throws Exception {
		if(DevelRelease.develRelease != null){
			String develHash = getDevelHash();
			if(!develHash.equals(lastHash)){
				DevelRelease.develRelease = null;
				lastHash = develHash;
			}
		}
		if(DevelRelease.develRelease != null)
			return DevelRelease.develRelease;
		return new DevelRelease(this, projectRoot);
	}

	/**
	 * Concatenates the hex digest of each directory from DIRS_FOR_CALCULATING_DEVEL_HASH, in that
	 * constant's order; with two directories the result is the first digest followed by the
	 * second.
	 */
	private String getDevelHash() throws HashException {
		String result = "";
		for (String dir : WorldsBindingConstants.DIRS_FOR_CALCULATING_DEVEL_HASH) {
			result += Hash.toHex(Hash.forDir(new File(repositoryRoot, dir), false));
		}
		return result;
	}

}
