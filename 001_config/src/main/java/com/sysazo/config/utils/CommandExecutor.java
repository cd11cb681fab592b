package com.sysazo.config.utils;

import com.sysazo.config.utils.streams.StreamGobbler;

import java.io.File;
import java.util.Map;

/**
 * Runs a command to its end and keeps its exit code, stdout and stderr apart.
 */
public class CommandExecutor {

    /**
     * Output lines end with "\n".
     */
    public static Result exec(String[] cmd, Map<String, String> env, File dir) throws Exception {
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.directory(dir);
        if (env != null) {
            processBuilder.environment().putAll(env);
        }
        Process process = processBuilder.start();
        // Closing stdin at once makes a command that reads input see end of input rather than wait
        // for more.
        process.getOutputStream().close();

        StringBuffer out = new StringBuffer();
        StringBuffer err = new StringBuffer();
        // Both streams are drained on their own threads so that a full pipe buffer cannot stall
        // the process before waitFor returns.
        Thread outThread = new Thread(new StreamGobbler(process.getInputStream(), line -> out.append(line).append('\n')), "Command out gobbler");
        Thread errThread = new Thread(new StreamGobbler(process.getErrorStream(), line -> err.append(line).append('\n')), "Command err gobbler");
        outThread.start();
        errThread.start();
        int returnCode = process.waitFor();
        // The joins come after waitFor so that both buffers hold all output before they are read.
        outThread.join();
        errThread.join();
        return new Result(returnCode, out.toString(), err.toString());
    }

    public static class Result {
        private final int returnCode;
        private final String out;
        private final String err;

        private Result(int returnCode, String out, String err) {
            this.returnCode = returnCode;
            this.out = out;
            this.err = err;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getOut() {
            return out;
        }

        public String getErr() {
            return err;
        }
    }
}
