package com.sysazo.config.utils.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Logger;

import com.sysazo.config.utils.DOMUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

class ConfiguratorLoggerFactoryTest {

    @AfterEach
    void closeAppenders() {
        ((Logger) LoggerFactory.getLogger("ROOT")).detachAndStopAllAppenders();
    }

    @Test
    void initFromLoggerElementWritesToConsole() throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            new ConfiguratorLoggerFactory().init(configuration("<logger stdout=\"true\" level=\"warn\" pattern=\"%level %msg%n\"/>"));
            org.slf4j.Logger logger = LoggerFactory.getLogger("test");
            logger.info("below the level");
            logger.warn("to the console");
        } finally {
            System.setOut(original);
        }
        assertEquals("WARN to the console\n", out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }

    @Test
    void initFromLoggerElementWritesRollingLogFile(@TempDir Path dir) throws Exception {
        Path logFile = dir.resolve("output.log");
        new ConfiguratorLoggerFactory().init(configuration("<logger level=\"info\" pattern=\"%msg%n\""
                + " logFile=\"" + logFile + "\" rotateLogPattern=\"" + dir.resolve("logs") + "/logfile-%d{yyyy-MM-dd_HH}.log\"/>"));
        org.slf4j.Logger logger = LoggerFactory.getLogger("test");
        logger.debug("below the level");
        logger.info("to the file");

        assertEquals("to the file\n", Files.readString(logFile).replace(System.lineSeparator(), "\n"));
    }

    private static Node configuration(String loggerElement) throws Exception {
        return DOMUtils.loadFromString("<configuration>" + loggerElement + "</configuration>").getDocumentElement();
    }
}
