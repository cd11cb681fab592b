package com.sysazo.config.console;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * Default implementation for the console writer.
 */
public class DefaultConsoleWriter implements ConsoleWriter {

    /**
     * 1 MB in bytes
     */
    private static final int BYTES_TO_MB = 1024 * 1024;
    /**
     * Number of messages currently written in the active file
     */
    private long alreadyWrittenMessages = 0;
    /**
     * Max number of messages per file
     */
    private int maxMessagesPerFile = 1000;
    /**
     * Max file size in MBs
     */
    private int maxFileSizeInMB = -1;
    /**
     * Current output stream
     */
    private FileOutputStream fileOutputStream;
    /**
     * First output file
     */
    private File firstOutput;
    /**
     * Second output file
     */
    private File secondOutput;
    /**
     * Determine which of the two files is active
     */
    private boolean secondFileActive;

    /**
     * Create instance of the class by the passed parameters. The writer alternates between two files named
     * fileUUID + "1.out" and fileUUID + "2.out". One of them always will be active while the other is in standby.
     * Existing output files are deleted and the first file becomes the active one.
     *
     * @param parent   the directory that will contain the files
     * @param fileUUID the prefix of the output file names
     * @throws FileNotFoundException if the active file cannot be opened for writing
     */
    public DefaultConsoleWriter(File parent, String fileUUID) throws FileNotFoundException {
        this(parent, fileUUID, false);
    }

    /**
     * Create instance of the class by the passed parameters. The writer alternates between two files named
     * fileUUID + "1.out" and fileUUID + "2.out". One of them always will be active while the other is in standby.
     * The flag append controls if the contents of the output files should be reused. When both files exist,
     * the more recently modified one is active, otherwise the first file is active.
     *
     * @param parent   the directory that will contain the files
     * @param fileUUID the prefix of the output file names
     * @param append   whether existing output files are kept and appended to
     * @throws FileNotFoundException if the active file cannot be opened for writing
     */
    public DefaultConsoleWriter(File parent, String fileUUID, boolean append) throws FileNotFoundException {
        firstOutput = new File(parent, fileUUID + "1.out");
        secondOutput = new File(parent, fileUUID + "2.out");
        if (!append) {
            if (firstOutput.exists()) {
                firstOutput.delete();
            }
            if (secondOutput.exists()) {
                secondOutput.delete();
            }
        }
        // With append set, writing continues at the end of the existing active file.
        fileOutputStream = new FileOutputStream(determineActiveFile(), append);
    }

    /**
     * When both files exist the newer one wins, and on equal timestamps the second file is chosen;
     * if only one file exists, the first file is used even when only the second one is on disk.
     */
    private File determineActiveFile() {
        File active;
        if (firstOutput.exists() && secondOutput.exists()) {
            if (new Date(firstOutput.lastModified()).after(new Date(secondOutput.lastModified()))) {
                active = firstOutput;
            } else {
                secondFileActive = true;
                active = secondOutput;
            }
        } else {
            active = firstOutput;
        }
        return active;
    }

    /**
     * A value below 1 is accepted only while a positive size limit exists, so at least one limit
     * stays active; the formatted text is built and discarded.
     */
    public void setMaxMessagesPerFile(int maxMessagesPerFile) {
        if (maxFileSizeInMB < 1 && maxMessagesPerFile < 1) {
            String.format("Max number of messages for the %s file must be higher positive value in case the file is not limited by size! The passed value(%d) will be ignored. Using the default(%d) value.",
                    firstOutput.getName(), maxMessagesPerFile, this.maxMessagesPerFile);
        } else {
            this.maxMessagesPerFile = maxMessagesPerFile;
        }
    }

    /**
     * A value below 1 is accepted only while a positive message limit exists, so at least one
     * limit stays active.
     */
    public void setMaxFileSizeInMB(int maxFileSizeInMB) {
        if (maxMessagesPerFile < 1 && maxFileSizeInMB < 1) {
            String.format("The max file size for the %s file must be higher positive value in case the file is not limited by number of messages! The passed value(%d) will be ignored. Using the default limitation by number of messages(%d).",
                    firstOutput.getName(), maxFileSizeInMB, maxMessagesPerFile);
        } else {
            this.maxFileSizeInMB = maxFileSizeInMB;
        }
    }

    @Override
    public synchronized void message(String message, String type) {
        try {
            // Each record is a random id, the message and the type joined by "-#@#-" and
            // terminated by "#-#&&#-#" plus a newline, encoded as UTF-8.
            byte[] bytes = (UUID.randomUUID().toString() + "-#@#-" + message + "-#@#-" + type + "#-#&&#-#\n").getBytes("UTF-8");
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            // The message count is incremented only when a message limit is set, and the size
            // check uses whole megabytes, so a 1 MB limit switches only once the active file
            // reaches 1048576 bytes.
            if ((maxMessagesPerFile > 0 && ++alreadyWrittenMessages >= maxMessagesPerFile) || (maxFileSizeInMB > 0 && fileSizeInMB() >= maxFileSizeInMB)) {
                switchFiles();
            }
        } catch (Exception e) {
            // Write failures are printed and swallowed, so a failed message never reaches the
            // caller.
            e.printStackTrace();
        }

    }

    /**
     * Integer division rounds down, e.g. 1572864 bytes counts as 1 MB.
     */
    private long fileSizeInMB() {
        long size = secondFileActive ? secondOutput.length() : firstOutput.length();
        return size / BYTES_TO_MB;
    }

    /**
     * The standby file is deleted and reopened empty before it becomes active, so the writer keeps
     * at most the current and the previous batch of messages.
     */
    private void switchFiles() throws IOException {
        fileOutputStream.close();
        // The counter restarts for the file that becomes active.
        alreadyWrittenMessages = 0;
        if (secondFileActive) {
            if (firstOutput.exists()) {
                firstOutput.delete();
            }
            fileOutputStream = new FileOutputStream(firstOutput);
        } else {
            if (secondOutput.exists()) {
                secondOutput.delete();
            }
            fileOutputStream = new FileOutputStream(secondOutput);
        }
        secondFileActive = !secondFileActive;
    }

}
