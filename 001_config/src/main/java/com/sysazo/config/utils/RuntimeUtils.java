package com.sysazo.config.utils;

import com.sysazo.config.utils.streams.StreamGobbler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;

public class RuntimeUtils {

    private static final Logger logger = Logger.getLogger(RuntimeUtils.class.getName());


    /**
     * Reads the child's stdout to end of stream and returns it, one "\n" per line. The entries of
     * envp are added to the child's environment and dir is used as its working directory.
     */
    public static String runCmdAsync(String[] cmdArr, Map<String, String> envp, File dir) throws Exception {
        // Stdin and stderr are inherited; stdout is piped so the loop below can read it.
        ProcessBuilder pb = new ProcessBuilder().command(cmdArr).directory(dir)
                .redirectInput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        if (envp != null) {
            // The builder starts from the current process environment, so envp entries override or
            // extend it instead of replacing it.
            pb.environment().putAll(envp);
        }
        Process pr = pb.start();
        BufferedReader input = null;

        StringBuilder builder = new StringBuilder();
        input = new BufferedReader(new InputStreamReader(pr.getInputStream()));
        String line;
        while ((line = input.readLine()) != null) {
            builder.append(line).append("\n");
        }
        return builder.toString();
    }

    public static String runCmdSync(String[] cmdArr, File dir) throws IOException {
        return runCmdSync(cmdArr, null, dir);
    }

    /**
     * The array is joined with spaces and re-parsed; an element containing spaces is quoted so it
     * stays a single argument.
     */
    public static String runCmdSync(String[] cmdArr, Map<String, String> envp, File dir) throws IOException {
        return runCmdSync(joinQuoted(cmdArr), envp, dir, null);
    }

    private static String joinQuoted(String[] cmdArr) {
        String[] quoted = new String[cmdArr.length];
        for (int i = 0; i < cmdArr.length; i++) {
            String arg = cmdArr[i];
            quoted[i] = arg != null && arg.contains(" ") ? org.apache.commons.exec.util.StringUtils.quoteArgument(arg) : arg;
        }
        return StringUtils.arrayToString(quoted, " ");
    }

    public static String runCmdSync(String cmd, File dir) throws IOException {
        return runCmdSync(cmd, null, dir, null);
    }

    /**
     * Blocks until the command ends. A nonzero exit or failure becomes an IOException whose
     * message carries the output captured so far.
     */
    public static String runCmdSync(String cmd, Map<String, String> envp, File dir, List<Consumer<Process>> startConsumers) throws IOException {
        CommandLine commandLine = CommandLine.parse(cmd);
        DefaultExecutor executor = new DefaultExecutor();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The single-stream constructor pumps both stdout and stderr into the same buffer.
        PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
        executor.setWorkingDirectory(dir);
        executor.setStreamHandler(streamHandler);
        if (startConsumers != null && startConsumers.size() > 0) {
            // The watchdog is used only as a hook to hand the started Process to the consumers; it
            // never times out.
            executor.setWatchdog(new StartConsumer(startConsumers));
        }
        try {
            // With a null envp the executor uses its default environment.
            executor.execute(commandLine, envp);
        } catch (Exception e) {
            throw new IOException("Error while running cmd. Output:\n" + outputStream, e);
        }
        // Decoded with the platform default charset.
        String s = outputStream.toString();
        return s;
    }

    public static void runCmdSync(String cmdArr, File dir, OutputStream outputStream) throws Exception {
        CommandLine commandLine = CommandLine.parse(cmdArr);
        DefaultExecutor executor = new DefaultExecutor();
        PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);
        executor.setWorkingDirectory(dir);
        executor.setStreamHandler(streamHandler);

        executor.execute(commandLine);
    }

    public static int runCmd(String[] cmdArr, Map<String, String> envp, File dir, ProcessOutHandler outHandler) throws Exception {
        return runCmd(cmdArr, envp, dir, outHandler, null);
    }

    /**
     * Returns the exit code. Output is delivered line by line to outHandler on separate threads,
     * which have delivered all of it when this returns.
     */
    public static int runCmd(String[] cmdArr, Map<String, String> envp, File dir, ProcessOutHandler outHandler, String input) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder();
        if (envp != null) {
            processBuilder.environment().putAll(envp);
        }
        processBuilder.directory(dir);
        processBuilder.command(cmdArr);
        Process p = processBuilder.start();
        if (input != null) {
            // Stdin is written on its own thread so a child that fills its output pipes before
            // reading all input cannot deadlock against this writer.
            Thread stdInThread = new Thread(() -> {
                // Closing the writer closes the child's stdin, signalling end of input.
                try (Writer writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()))) {
                    writer.write(input);
                    writer.flush();
                } catch (IOException e) {
                    // failures writing to the process stdin are ignored
                }
            }, "StdInWriter");
            stdInThread.start();
        }

        ProcessOutHandler lOutHandler = new SimpleLiningProcessOutHandler(outHandler);

        // Both streams are drained concurrently; leaving either unread can block the child once
        // its pipe buffer fills.
        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), lOutHandler::writeOut);
        StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), lOutHandler::writeErr);
        Thread outputThread = new Thread(outputGobbler, "Process out gobbler");
        Thread errorThread = new Thread(errorGobbler, "Process err gobbler");
        outputThread.start();
        errorThread.start();

        p.waitFor();
        outputThread.join();
        errorThread.join();

        return p.exitValue();
    }

}
