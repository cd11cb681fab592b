/*
 * Scans the source tree given by -d for "throw new X(...)" statements in .java files. For each
 * file it reports exception codes used more than once, exception classes with no matching .java
 * file in the tree, and throw lines it cannot parse. getFileNames first collects the simple names
 * of all .java files, and checkPath then uses them as the set of known exceptions while it walks
 * the tree again with module and path exclusions. Every report goes through writeMessage into an
 * in-memory log, and if any problem is found doWork mails that log and exits with status 1.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.core.cmd.utilproviders.MailerCommandLineProvider;
import com.sysazo.config.utils.Mailer;
import com.sysazo.config.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.cli.Options;

/**
 * Script check unique exceptionCodes in sourcecodes
 */
public class ExceptionCodesUniqueChecker extends CommandLineTool {
    /**
     * Holds every reported line so doWork can mail the whole report on failure.
     */
    private StringBuilder log = new StringBuilder();

    /**
     * Top-level directories under the root whose files are not checked.
     */
    private HashSet<String> ignoredModules = new HashSet<String>(){{
        add("inti");
        add("index-core");
        add("index-webapp");
        add("matcher");
        add("patient");
        add("build_in_mpi");
        add("oauth");
        add("build");
    }};

    /**
     * Exceptions that are not reported even though no .java file of the same name exists in the
     * tree.
     */
    private HashSet<String> ignoredExceptions = new HashSet<String>(){{
        add("JSONException");
        add("JSONPointerException");
    }};

    public static void main(String[] args) throws IOException {
        ExceptionCodesUniqueChecker checker = new ExceptionCodesUniqueChecker();
        checker.run(args);


    }

    /**
     * Collects bare file names rather than paths, so classes with the same simple name in
     * different packages count once. An IOException from starting the walk is printed and leaves
     * the set empty.
     */
    private HashSet<String> getFileNames(String path){
        HashSet<String> filenames = new HashSet<>();

        try (Stream<Path> pathStream = Files.find(Paths.get(path),
                Integer.MAX_VALUE,
                (filePath, fileAttr) ->{
                    if (fileAttr.isRegularFile() && filePath.toString().endsWith(".java")){
                        return true;}
                    else
                        return false;}
        )) {
            pathStream.forEach(f -> filenames.add(f.getFileName().toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filenames;
    }

    /**
     * Return true when error was found
     */
    private boolean checkPath(String path, HashSet<String> filenames) throws IOException {
        Path pathBase = Paths.get(path);
        // AtomicBoolean lets the forEach lambda set the result, since a lambda cannot assign a
        // captured local variable.
        AtomicBoolean errorFound = new AtomicBoolean(false);

        try (Stream<Path> pathStream = Files.find(Paths.get(path),
                Integer.MAX_VALUE,
                (filePath, fileAttr) ->{
                    // Relativizing against the root makes getName(0) the top-level module
                    // directory; for root /src and file /src/oauth/A.java it is "oauth", which is
                    // ignored.
                    filePath = pathBase.relativize(filePath);
                    String pathString = filePath.toString();
                    if(pathString.contains("index-core"))
                    {
                        pathString.toString();
                    }
                    // Accepts regular .java files that lie outside ignored modules and outside the
                    // json and lexer package directories, and are not named DBI.java.
                    if (fileAttr.isRegularFile()
                            && filePath.toString().endsWith(".java")
                            && !ignoredModules.contains(filePath.getName(0).toString())
                            && !filePath.toString().contains("utils" + File.separator + "src" + File.separator + "com" + File.separator + "sysazo" + File.separator + "utils" + File.separator + "json")
                            && !filePath.toString().contains("com" + File.separator + "sysazo" + File.separator + "jengines" + File.separator + "lexer")
                            && !filePath.getFileName().toString().equals("DBI.java")
                    )
                        return true;
                    else
                        return false;
                }
        )) {
            // Each file is checked on its own. An IOException while reading a file is printed
            // without marking failure, while any reported problem sets the shared flag.
            pathStream.forEach(f -> {
                try {
                    int x = 0;
                    if(checkExceptionCodes(f, filenames))
                        errorFound.set(true);
                }
                catch (IOException e){e.printStackTrace();}
            });
        } catch (IOException e) {
            e.printStackTrace();
            writeMessage("Problem walking source tree " + path + ": " + e);
            errorFound.set(true);
        }

        return errorFound.get();
    }

    /**
     * Return true when error was found
     */
    private boolean checkExceptionCodes(Path f, HashSet<String> filenames) throws IOException {
        // Codes are unique per file only: the set starts empty for each file, so the same code in
        // two different files is not reported.
        HashSet<String> exceptionCodes = new HashSet<>();
        String textToFind = "throw new ";
        boolean fileNameNotPrinted = true;
        boolean errorFound = false;

        List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        for (int i = 0;  i < lines.size(); ++i){
            String line = lines.get(i);
            if(line.contains(textToFind)) {

                // finding exception
                int endIndex, beginIndex, beginIndexException = line.indexOf(textToFind) + textToFind.length();
                endIndex = line.indexOf("(", beginIndexException);

                if (endIndex > beginIndexException) {
                    // exception was found
                    String exception = line.substring(beginIndexException, endIndex);
                    exception = exception.trim();

                    // checking existence of exception
                    if (filenames.contains(exception + ".java")) {

                        beginIndex = beginIndexException;

                        // joining following lines until the call is closed
                        endIndex = line.indexOf(");", beginIndex);
                        while (endIndex <= 0 && i + 1 < lines.size()){
                            ++i;
                            line = line.concat(System.lineSeparator()).concat(lines.get(i));
                            endIndex = line.indexOf(");", beginIndex);
                        }

                        // finding exceptionCode (last parameter)
                        int commaIndex = line.lastIndexOf(",");

                        if(commaIndex < 0)
                            commaIndex = line.lastIndexOf("(");

                        if(commaIndex > 0) {
                            String exceptionCode = line.substring(commaIndex);
                            beginIndex = exceptionCode.indexOf("\"");
                            // Index 0 is the comma or bracket itself, so a quote can only be found
                            // at index 1 or later.
                            if(beginIndex > 0)
                            {
                                endIndex = exceptionCode.indexOf("\"", beginIndex + 1);
                                if(endIndex > beginIndex)
                                {
                                    exceptionCode = exceptionCode.substring(beginIndex + 1, endIndex);

                                    // checking uniqueness of exceptionCode
                                    if(exceptionCodes.contains(exceptionCode))
                                    {
                                        // Prints the file path once, before that file's first
                                        // problem, so each file's problems appear grouped under
                                        // it.
                                        if(fileNameNotPrinted) {
                                            writeMessage(f.toString());
                                            fileNameNotPrinted = false;
                                        }

                                        writeMessage("\tExceptionCode already exists: " + exceptionCode);
                                        errorFound = true;
                                    }
                                    else{
                                        exceptionCodes.add(exceptionCode);
                                    }
                                }
                                else{
                                    if(fileNameNotPrinted) {
                                        writeMessage(f.toString());
                                        fileNameNotPrinted = false;
                                    }

                                    writeMessage("\tProblem finding last parameter on line (closing quotation marks \" not found)" + "\n\t" + (i + 1) + ": " + line);
                                    errorFound = true;
                                }
                            }
                            else{
                                if(fileNameNotPrinted) {
                                    writeMessage(f.toString());
                                    fileNameNotPrinted = false;
                                }

                                writeMessage("\tProblem finding last parameter on line (opening quotation marks \" not found)" + "\n\t" + (i + 1) + ": " + line);
                                errorFound = true;
                            }
                        }
                        else{
                            if(fileNameNotPrinted) {
                                writeMessage(f.toString());
                                fileNameNotPrinted = false;
                            }

                            writeMessage("\tProblem finding last parameter on line (opening bracket \"(\" not found)" + "\n\t" + (i + 1) + ": " + line);
                            errorFound = true;
                        }
                    } else if (!ignoredExceptions.contains(exception)) {
                        // given exception was not found in our filenames
                        if(fileNameNotPrinted) {
                            writeMessage(f.toString());
                            fileNameNotPrinted = false;
                        }

                        writeMessage("\tException " + exception + " is not found in our project" + "\n\t" + (i + 1) + ": " + line);
                        errorFound = true;
                    }

                }
                else{
                    // opening bracket was not found
                    if(fileNameNotPrinted) {
                        writeMessage(f.toString());
                        fileNameNotPrinted = false;
                    }

                    writeMessage("\t\"" + textToFind + "\" found, but no bracket \"(\" was found on that line ... " + "\n\t" + (i + 1) + ": " + line);
                    errorFound = true;
                }
            }
        }

        return errorFound;
    }


    /**
     * Prints the message and appends it to the log that doWork mails.
     */
    protected void writeMessage(String message){
        System.out.println(message);
        log.append(message).append("\n");
    }

    /**
     * The subject is the mailer's own subject, or a fixed default, followed by " - " and
     * mailSubject.
     */
    protected final void sendSimpleMail(String mailSubject, String mailBody) throws Exception {
        Mailer mailer = (Mailer)getUtilProvider(MailerCommandLineProvider.class).get();
        String subject = mailer.getSubject();
        if(subject == null || subject.isEmpty()){
            subject = "ExceptionCode Uniqueness Checker";
        }

        mailer.setSubject(subject + " - " + mailSubject);
        mailer.setBody(mailBody);
        mailer.sendMail();
    }



    @Override
    protected String createUsage() {
        return null;
    }

    @Override
    protected Options createOptions() {
        Options options = new Options();
        // doWork exits with status 1 when this is missing or StringUtils.isDefined rejects it.
        options.addOption("d", "dir", true, "Engine project root with sourcecodes");
        return options;
    }

    @Override
    protected Class[] getUtilProviderClasses() {
        return new Class[]{MailerCommandLineProvider.class};
    }

    @Override
    protected void doWork() throws Exception{
        // The tree is walked twice: first to collect the known exception names, then to check the
        // files.
        String path = getCmd().getOptionValue("d");
        if(StringUtils.isDefined(path)){
            HashSet<String> filenames = getFileNames(path);
            boolean errorFound = checkPath(path, filenames);
            if(errorFound){
                try{
                    sendSimpleMail("ERROR", log.toString());
                }
                catch (Exception e2){
                    e2.printStackTrace();
                }

                // Mailing errors are only printed; the exit status is 1 either way.
                System.exit(1);
            }
        }
        else{
            writeMessage("Path not defined");
            System.exit(1);
        }
    }

}
