/*
 * Checks the engine modules of a project whose root is given as the first argument: it loads the
 * "devel" modules from the model folder under that root and runs ModulesChecker on them. Mail goes
 * out only when the check throws InvalidModuleException, and it carries that exception's message.
 * A passing check sends nothing, and any other exception ends the process through run's exit path.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.cmd.utilproviders.MailerCommandLineProvider;
import com.sysazo.config.core.properties.InvalidModuleException;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.core.utils.ModulesChecker;
import com.sysazo.config.utils.Mailer;

import java.io.File;
import java.util.List;

import org.apache.commons.cli.Options;

public class EngineModelChecker extends CommandLineTool {

	private static final String PROJECT_MODEL_PATH = "hieengine_config/src/com/sysazo/config/modules";
	private static final String DEFAULT_MAIL_SUBJECT = "Engine model checker";

	@Override
	protected String createUsage() {
		return "Usage...";
	}

	@Override
	protected Options createOptions() {
		return new Options();
	}

	@Override
	protected Class[] getUtilProviderClasses() {
		return new Class[] {
				MailerCommandLineProvider.class
		};
	}

	@Override
	protected void doWork() throws Exception {
		String[] args = getCmd().getArgs();

		// project root path
		File projectRoot = new File(args[0]);

		// initialize model
		File modelDir = new File(projectRoot, PROJECT_MODEL_PATH);
		// The model directory is resolved relative to the project root, so a root of /work/proj
		// gives /work/proj/hieengine_config/src/com/sysazo/config/modules.
		LocalConfigRepository localConfigRepository = new LocalConfigRepository(modelDir, projectRoot);

		// retrieve devel modules
		List<EngineModule> modules = localConfigRepository.getModules("devel");

		// check them
		try {
			ModulesChecker.verifyModules(modules);
		} catch (InvalidModuleException e){
			e.printStackTrace();
			sendSimpleMail(e.getMessage());
		}
	}

	private void sendSimpleMail(String mailBody) throws Exception {
		Mailer mailer = (Mailer) getUtilProvider(MailerCommandLineProvider.class).get();
		String subject = mailer.getSubject();
		// A missing or empty configured subject is replaced by the default; the body is the
		// exception message alone.
		if (subject == null || subject.isEmpty()){
			subject = DEFAULT_MAIL_SUBJECT;
		}
		mailer.setSubject(subject);
		mailer.setBody(mailBody);
		mailer.sendMail();
	}

	public static void main(String[] args) {
		EngineModelChecker engineModelChecker = new EngineModelChecker();
		engineModelChecker.run(args);
	}
}
