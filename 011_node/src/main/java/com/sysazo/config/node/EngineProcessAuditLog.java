/*
 * Records, per engine, a trail of timestamped process and user lines in a folder under the engines
 * root, with one current file and one backup. logEngine finds the engine's file through
 * getFileForEngine, rotates it to a .bkp copy once it reaches the size limit, then appends a line.
 * getLines reads the newest lines from the current file and, if it holds fewer than the display
 * count, takes the rest from the backup. migrateOldAccessLogs moves root-level files named by
 * engine id into the folder under the engine's external id, then deletes leftover UUID-named logs
 * from the root.
 */
package com.sysazo.config.node;

import com.sysazo.config.api.EngineGround;
import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functionality to audit log the various engine services.
 * Each engine services maintains its own audit log.
 * We only keep the latest two versions. The current and a backup.
 */
public class EngineProcessAuditLog {
	private static final Logger log = LoggerFactory.getLogger(EngineProcessAuditLog.class);

	/**
	 * Max file size in bytes.
	 */
	private final long maxFileSize;

	private final EnginesGround enginesGround;

	private static final String AUDIT_LOG_FOLDER_NAME = "/extras/audit_logs";
	/**
	 * Upper bound on the lines getLines returns, counted across the current and backup files
	 * together.
	 */
	private static final int NUMBER_OF_LINES_TO_DISPLAY = 100;
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * This Pattern will match against files of format "2f9ca2fb-c6aa-4879-84a8-5e1795d2d374.log"
	 */
	private static final Pattern LOG_FILENAME_PATTERN = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\.log$");

	/**
	 * Creates the audit log handler.
	 *
	 * @param maxAuditLogSize default max file size. 1048576 => 1M, 10485760 => 10M
	 */
	public EngineProcessAuditLog(long maxAuditLogSize, EnginesGround enginesGround) {
		// Compared with the current file length before each append; a file at or above this size
		// is rotated first.
		this.maxFileSize = maxAuditLogSize;
		this.enginesGround = enginesGround;
	}

	/**
	 * Carries over the existing audit logs from the old format to the new one.
	 * The entire file is moved to the new name; leftover old log files are deleted.
	 */
	public void migrateOldAccessLogs() throws Exception {
		var root = enginesGround.getRoot();
		var engines = enginesGround.getEngines();

		// Created before the loop because each move targets a file inside the audit folder.
		ensureAccessLogFolderExists();

		for (var engine : engines) {
			migrateOldAccessLog(root, engine.getEngineId());
		}

		var files = root.listFiles(File::isFile);
		if (files == null) {
			return;
		}
		for (var file : files) {
			if (file.isDirectory()) {
				continue;
			}
			var name = file.getName();
			var matcher = LOG_FILENAME_PATTERN.matcher(name);

			if (matcher.matches()) {
				log.info("deleting old access log file {}", file.getAbsolutePath());
				var delete = file.delete();
				if (!delete) {
					log.error("Could not delete access log file {}", file.getAbsolutePath());
				}
			}
		}

	}

	/**
	 * Moves root/<id>.log into the audit folder under the engine's external id, replacing any file
	 * already there; a missing old file or an unknown engine means there is nothing to do.
	 */
	private void migrateOldAccessLog(File root, String id) throws Exception {
		File logFile = new File(root, id + ".log");
		if (!logFile.exists()) {
			return;
		}
		var engine = enginesGround.getEngine(id);
		if (engine == null) {
			return;
		}

		var fileForEngine = getFileForEngine(id);

		var oldLogFile = new File(root, id + ".log");
		var oldPath = Path.of(oldLogFile.getAbsolutePath());
		var newPath = Path.of(fileForEngine.getAbsolutePath());
		Files.move(oldPath, newPath, StandardCopyOption.REPLACE_EXISTING);

	}

	/**
	 * Removes both the current and the .bkp file; Files.delete throws if a file is absent, so the
	 * backup is not reached when the current file is missing.
	 */
	private void deleteAuditLogFiles(String id) throws Exception {
		// we have to delete both files
		var fileForEngine = getFileForEngine(id);
		Files.delete(Path.of(fileForEngine.getPath()));

		Files.delete(Path.of(fileForEngine.getPath() + ".bkp"));
	}

	/**
	 * Ensures the folder exists. We avoid testing it on every log node
	 *
	 * @throws IOException if the folder can not be created
	 */
	private void ensureAccessLogFolderExists() throws IOException {
		File root = enginesGround.getRoot();
		final File auditLogFolder = new File(root, AUDIT_LOG_FOLDER_NAME);
		if (!auditLogFolder.exists()) {
			if (!auditLogFolder.mkdirs()) {
				throw new IOException(auditLogFolder.getAbsolutePath() + " could not be created");
			}
		}
	}

	public File getFileForEngine(String id) throws Exception {
		var root = enginesGround.getRoot();
		final File auditLogFolder = new File(root, AUDIT_LOG_FOLDER_NAME);

		var engine = enginesGround.getEngine(id);
		var name = engine.getExternalId();
		return new File(auditLogFolder, name + ".log");
	}

	public void logEngine(String id, String process, UserInfo userInfo) throws Exception {
		var logFile = getFileForEngine(id);

		try {
			// Creating the file up front lets the size check below read a real length; if creation
			// reports false, the entry is dropped.
			if (!logFile.exists() && !logFile.createNewFile()) {
				log.error("Log file does not exist and cannot be created");
				return;
			}
		} catch (IOException e) {
			log.error("Error: ", e);
		}

		long fileSize = logFile.length();
		// With a 1048576 limit and a file of 1048600 bytes, the file becomes .bkp, replacing the
		// previous backup, and the FileWriter below starts a fresh file.
		if (fileSize >= this.maxFileSize) {
			String logFilePath = logFile.getAbsolutePath();
			java.nio.file.Path sourcePath = java.nio.file.Paths.get(logFilePath);
			java.nio.file.Path destinationPath = java.nio.file.Paths.get(logFilePath + ".bkp");
			Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
		}

		var username = userInfo.getConfiguratorHubUser();
		// An empty hub user falls back to the local system user, marked with a prefix.
		if (username.isEmpty()) {
			username = "(LocalUser) " + userInfo.getConfiguratorSystemUser();
		}

		String date = DF.format(new Date());

		// Opened in append mode; each entry is one line of timestamp, process and user separated
		// by spaces.
		try (FileWriter fw = new FileWriter(logFile, true)) {
			fw.append(String.format("%s %s %s%n", date, process, username));
		} catch (IOException e) {
			log.error("Could not write into file {}", logFile);
		}
	}

	public List<String> getLines(String id) throws Exception {
		File logFile = getFileForEngine(id);
		File backupLogFile = new File(logFile.getAbsolutePath() + ".bkp");
		if (!logFile.exists() && !backupLogFile.exists()) {
			return List.of();
		}

		List<String> lastXLines = new ArrayList<>(getLastXLines(logFile, NUMBER_OF_LINES_TO_DISPLAY));
		// Never negative, because getLastXLines returns at most the count it is given.
		int numberOfMissingLines = NUMBER_OF_LINES_TO_DISPLAY - lastXLines.size();

		if (numberOfMissingLines == 0) {
			return lastXLines;
		}

		// With 60 lines in the current file, the remaining 40 are taken newest first from the
		// backup, so the combined list stays newest first.
		List<String> remainder = getLastXLines(backupLogFile, numberOfMissingLines);
		lastXLines.addAll(remainder);
		return lastXLines;
	}

	private List<String> getLastXLines(File f, int x) throws IOException {
		if (!f.exists()) {
			return List.of();
		}

		// Keeps only the last x lines read; for x=3 and lines a to e, it ends up holding c, d, e.
		Deque<String> circularBuffer = new ArrayDeque<>(x);

		try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = reader.readLine()) != null) {
				circularBuffer.add(line);
				if (circularBuffer.size() > x) {
					circularBuffer.poll();
				}
			}
		}

		List<String> result = new ArrayList<>(circularBuffer.size());
		while (!circularBuffer.isEmpty()) {
			// Taking from the tail reverses the order, giving e, d, c: newest line first.
			result.add(circularBuffer.pollLast());
		}

		return result;
	}
}
