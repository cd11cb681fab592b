/*
 * Launches external processes and returns or streams their output, using either ProcessBuilder or
 * the Apache Commons Exec executor. The runCmdSync overloads all lead to the
 * String-plus-environment version, which parses the command line, pumps stdout and stderr into one
 * buffer and returns it as text. runCmd uses three threads: one feeds optional stdin, and two
 * drain stdout and stderr into a ProcessOutHandler. It then returns the exit code. All methods are
 * static and share no state.
 */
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
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;

public class RuntimeUtils {

    @SuppressWarnings("deprecation")
	public static String runCmdAsync(String[] cmdArr,Map<String, String> envp, File dir) throws Exception {
        String env[] =null;
        if (envp != null) {
            Map envs = new HashMap(System.getenv());
            for (Map.Entry envpItem : envp.entrySet()) {
                envs.put(envpItem.getKey(), envpItem.getValue());
            }
            int i=0;
            env = new String[envs.size()];
            for (Map.Entry envItem : ((Map<String, String>) envs).entrySet()) {
                env[i] = envItem.getKey()+"="+envItem.getValue();
                i++;
            }
        }
        ProcessBuilder pb = new ProcessBuilder().command(cmdArr).directory(dir)
                .redirectInput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        if (envp != null) {
            // environment() starts as a copy of this JVM's environment, so envp entries are added
            // or override existing ones rather than replacing the whole environment.
            pb.environment().putAll(envp);
        }
        Process pr = pb.start();
        BufferedReader _if = null, is = null;
        StringBuilder b = new StringBuilder();

       
        _if = new BufferedReader(new InputStreamReader(pr.getInputStream()));
        String line;

        while ((line = _if.readLine()) != null) {
            b.append(line).append("\n");
        }
        return  b.toString();
    }
    public static String runCmdSync(String[] cmdArr, File dir) {
        return runCmdSync(cmdArr, null, dir);
    }

    /**
     * Joins the arguments with single spaces and parses them again. An argument that contains a
     * space is quoted so it stays a single argument.
     */
    public static String runCmdSync(String[] cmdArr, Map<String, String> envp, File dir) {
        String[] quoted = new String[cmdArr.length];
        for (int i = 0; i < cmdArr.length; i++) {
            String arg = cmdArr[i];
            // For example, {"echo", "a b"} becomes echo "a b" after the join below, and
            // CommandLine.parse splits that back into two arguments, not three.
            quoted[i] = arg != null && arg.contains(" ") ? org.apache.commons.exec.util.StringUtils.quoteArgument(arg) : arg;
        }
        return runCmdSync(StringUtils.arrayToString(quoted, " "), envp, dir);
    }

    public static String runCmdSync(String cmd, File dir) {
        return runCmdSync(cmd, null, dir);
    }

    public static String runCmdSync(String cmd, Map<String, String> envp, File dir) {
        CommandLine    commandLine    = CommandLine.parse(cmd);
        DefaultExecutor executor       = new DefaultExecutor();
        ByteArrayOutputStream  outputStream   = new ByteArrayOutputStream();
        // A PumpStreamHandler built with a single stream copies both the child's stdout and its
        // stderr into outputStream, so the returned text interleaves the two.
        PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);

        executor.setWorkingDirectory(dir);
        executor.setStreamHandler(streamHandler);
        try {
            executor.execute(commandLine,envp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = outputStream.toString();
        return s;
    }

    public static void runCmdSync(String cmdArr, File dir, OutputStream outputStream) throws Exception {
        CommandLine    commandLine    = CommandLine.parse(cmdArr);
        DefaultExecutor executor       = new DefaultExecutor();
        PumpStreamHandler streamHandler = new PumpStreamHandler(outputStream);

        executor.setWorkingDirectory(dir);
        executor.setStreamHandler(streamHandler);

        // Unlike the overloads above, failures, including a nonzero exit, propagate to the caller,
        // and the child gets this JVM's environment unchanged.
        executor.execute(commandLine);
    }


    public static int runCmd(String[] cmdArr, Map<String, String> envp, File dir, ProcessOutHandler outHandler) throws Exception {
        return runCmd(cmdArr, envp, dir, outHandler, null);
    }

    public static int runCmd(String[] cmdArr, Map<String, String> envp, File dir, ProcessOutHandler outHandler, String input) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder();
        if (envp != null) {
            processBuilder.environment().putAll(envp);
        }
        processBuilder.directory(dir);
        processBuilder.command(cmdArr);
        Process p = processBuilder.start();

        if (input != null) {
            // Input is written on its own thread so that a child which fills its stdout pipe
            // before reading all of stdin cannot block this method. Closing the writer closes the
            // child's stdin, which marks the end of input.
            Thread stdInThread = new Thread(() -> {
                try(Writer writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()))){
                    writer.write(input);
                    writer.flush();
                } catch (IOException e) {
                    // write errors to the process stdin are ignored
                }
            });
            stdInThread.start();
        }
        // Each piece the gobblers pass on reaches outHandler with a newline appended.
        ProcessOutHandler lOutHandler = new SimpleLiningProcessOutHandler(outHandler);

        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(),lOutHandler::writeOut);
        StreamGobbler errorGobbler  = new StreamGobbler(p.getErrorStream(),lOutHandler::writeErr);

        Thread outputThread = new Thread(outputGobbler, "Process out gobbler");
        Thread errorThread = new Thread(errorGobbler, "Process err gobbler");
        outputThread.start();
        errorThread.start();

        // Waits for the process, then for the gobbler threads, so all output has reached the
        // handler when this method returns.
        p.waitFor();
        outputThread.join();
        errorThread.join();

        // The exit value is read only after waitFor has returned, so the process has already
        // ended.
        return p.exitValue();
    }

}
