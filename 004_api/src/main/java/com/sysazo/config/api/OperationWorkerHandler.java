/*
 * Callback contract for a progress-reporting operation. It covers start with total byte size,
 * per-element start and progress, errors, completion, overwrite prompts and continuation checks.
 */
package com.sysazo.config.api;

public interface OperationWorkerHandler {

    void operationStarting(int totalBytesSize);

    void operationElementStarting(String name, String path) throws Exception;

    boolean operationElementRunning(int progress) throws Exception;

    void operationError(Exception ex);

    void operationDone();

    boolean overwriteQuestion(String filename);

    boolean canContinue();

    void operation(String sourcePath, String targetPath, int mode) throws Exception;
}
