/*
 * Compares the two newest releases found under a path given as the first argument and mails the
 * difference. doWork lists the RELEASE items at that path, sorts them newest first by the date of
 * their last config record, builds a HubRelease for the previous and the latest id from jar and
 * module caches under the configuration root, and compares them with ReleasesComparator. The HTML
 * report is mailed only when the comparison is not empty. With fewer than two releases the run
 * prints a console message and sends no mail.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.StaticTransferableFileStorage;
import com.sysazo.config.api.hub.ConfigItemRecordType;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.cmd.utilproviders.ConfigCoreCommandLineProvider;
import com.sysazo.config.core.cmd.utilproviders.MailerCommandLineProvider;
import com.sysazo.config.core.release.HubRelease;
import com.sysazo.config.core.repositories.HubConfigRepository;
import com.sysazo.config.core.utils.comparators.EngineModelDifferItem;
import com.sysazo.config.core.utils.comparators.ReleasesComparator;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;
import com.sysazo.config.utils.Mailer;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.cli.Options;

public class EngineDiffer extends CommandLineTool {
	private static final String DEFAULT_MAIL_SUBJECT = "EngineModel changes";

	@Override
	protected String createUsage() {
		return getClass().getSimpleName() + " <releases-dir-path>";
	}

	@Override
	protected Options createOptions() {
		return new Options();
	}

	@Override
	protected Class[] getUtilProviderClasses() {
		return new Class[] {
				ConfigCoreCommandLineProvider.class,
				MailerCommandLineProvider.class
		};
	}

	@Override
	protected void doWork() throws Exception {
		long startTimeMs = System.currentTimeMillis();

		// retrieve local hub config repository
		ConfigCore configCore = ((ConfigCore)(getUtilProvider(ConfigCoreCommandLineProvider.class).get()));
		HubConfigRepository hubConfigRepository = ((HubConfigRepository) configCore.getPrimaryRepository());
		File rootDir = configCore.getConfiguration().getRoot();

		// find release ids to compare
		String[] releasesToCompare = findReleaseIdsToCompare(configCore);

		// null is the only signal for fewer than two releases; otherwise the array holds exactly
		// two ids, previous first.
		if (releasesToCompare == null){
			// fewer than two releases found
			System.out.println("There is not enough releases to compare (at least 2).");
			return;
		}

		// fetch releases to compare
		HubRelease prevRelease = getRelease(rootDir, hubConfigRepository, releasesToCompare[0]);
		HubRelease currentRelease = getRelease(rootDir, hubConfigRepository, releasesToCompare[1]);

		// start comparison
		System.out.println(String.format("Comparing release '%s' against '%s' ...", prevRelease.getName(), currentRelease.getName()));
		// The current release goes first and the previous second; the resulting diff decides both
		// the mail and the console verdict.
		EngineModelDifferItem releaseDiff = ReleasesComparator.compare(currentRelease, prevRelease);

		// assemble email message
		String msg = assembleMessage(releaseDiff, System.currentTimeMillis() - startTimeMs);

		// send mail
		// send only if releases are different
		if (!releaseDiff.isEmpty()) {
			sendSimpleMail(msg);
		}
	}

	/**
	 * Returns the item ids of the two newest releases as {previous, latest}, or null when there
	 * are fewer than two; releases dated 03/01, 03/05 and 02/20 sort to 03/05, 03/01, 02/20, so
	 * the 03/01 release is previous and the 03/05 release is latest.
	 */
	private String[] findReleaseIdsToCompare(ConfigCore configCore) throws Exception {
		System.out.println("Finding releases to compare ...");

		// find releases
		List<VirtualConfigItemRecord> autoReleases = loadAllReleases(configCore);
		if (autoReleases.size() < 2){
			// not enough releases to compare
			return null;
		}

		// sort found releases by date (newest first)
		sortReleasesByDate(autoReleases);

		// prepare results
		return new String[] {
				autoReleases.get(1).getLastConfigRecord().getItemId(), // previous
				autoReleases.get(0).getLastConfigRecord().getItemId() // latest
		};
	}

	private List<VirtualConfigItemRecord> loadAllReleases(ConfigCore configCore) throws Exception {
		List<VirtualConfigItemRecord> releases = new ArrayList<>();

		String[] args = getCmd().getArgs();
		// A missing first argument throws here, which run turns into exit status 1.
		String releasesPath = args[0];

		ConfigCoreResponse response = configCore.followPath(releasesPath);
		for (VirtualConfigItemRecord item : response.getItems()){
			// Only direct items of type RELEASE are kept; anything else at the path is ignored.
			if (item.getConfigRecordType() == ConfigItemRecordType.RELEASE){
				releases.add(item);
			}
		}

		return releases;
	}

	private void sortReleasesByDate(List<VirtualConfigItemRecord> autoReleases) {
		autoReleases.sort((release1, release2) -> {
			try {
				// format: MM/dd/yyyy HH:mm
				DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				Date d1 = df.parse(release1.getLastConfigRecord().getDate());
				Date d2 = df.parse(release2.getLastConfigRecord().getDate());
				// The arguments are reversed to get descending order; releases with equal dates
				// keep their listed order because List.sort is stable.
				return d2.compareTo(d1); // make newest release as first element
			} catch (ParseException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		});
	}

	private String assembleMessage(EngineModelDifferItem releaseDiff, long durationMs) {
		// Integer milliseconds divided by a float give fractional seconds, so 2500 ms prints as
		// "2.5s".
		String durationMsg = "Comparison of the last two releases was done within " + durationMs / 1000.0f + "s.";
		System.out.println(durationMsg);
		System.out.println("Releases are " + (releaseDiff.isEmpty() ? "the same" : "different") + " (regarding the modules changes).");

		String message = releaseDiff.printHtmlMessage(null);

		message += "<br><br>" + durationMsg;

		return message;
	}

	private HubRelease getRelease(File rootDir, HubConfigRepository hubConfigRepository, String releaseId) throws Exception {
		// prepare storage
		StaticTransferableFileStorage releaseJarCache = new StaticTransferableFileStorage(new File(rootDir, "jars"));
		File releaseModulesCache = new File(rootDir, "modules");

		// Both caches sit under the configuration root, in "jars" and "modules", and serve both
		// releases built in one run.
		return new HubRelease(hubConfigRepository.getProxy(), releaseId, releaseJarCache, releaseModulesCache);
	}

	private void sendSimpleMail(String mailBody) throws Exception {
		Mailer mailer = (Mailer) getUtilProvider(MailerCommandLineProvider.class).get();
		String subject = mailer.getSubject();
		// Falls back to the default subject when the mailer has none or an empty one, and always
		// writes the chosen subject back before sending.
		if (subject == null || subject.isEmpty()){
			subject = DEFAULT_MAIL_SUBJECT;
		}
		mailer.setSubject(subject);
		mailer.setBody(mailBody, true);
		mailer.sendMail();
	}

	public static void main(String[] args) {
		EngineDiffer engineDiffer = new EngineDiffer();
		engineDiffer.run(args);
	}
}
