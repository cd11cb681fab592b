/*
 * Reads engine console messages from console1.out and console2.out in a run directory and returns
 * the messages written after a given message id. Each getConsole call first sets the shared
 * newerFile field from the files' existence and modification times, then readMessages scans the
 * files byte by byte. Records are split at the message separator and fields at the field
 * separator. parseMessages splits a string held in memory the same way.
 */
package com.sysazo.config.api.console;

import com.sysazo.config.api.Message;
import com.sysazo.config.api.WorldsBindingConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleReader {
    private static final String CONSOLE_FILE_NAME = "console";
    private File console1;
    private File console2;
    private File newerFile;

    private static final Logger log = LoggerFactory.getLogger(ConsoleReader.class);


    /**
     * A manual entry point that logs the count and every message found in a fixed directory.
     */
    public static void main(String[] args) throws Exception {
        String fileParentPath = "/Users/user/workspace/hie-engine/run/";

        ConsoleReader consoleReader = new ConsoleReader(new File(fileParentPath));
        List<Message> out = consoleReader.getConsole("");
        log.info(""+out.size());
        out.forEach(msg -> log.info(msg.toString()));
    }


    public ConsoleReader(File runDir) {
        initFiles(runDir);
    }

    public List<Message> getConsole(String lastMessageId)throws Exception {
        determineActiveFile();
        return readMessages(lastMessageId);
    }


    private void initFiles(File parentFile) {
        console1 = new File(parentFile, CONSOLE_FILE_NAME + "1.out");
        console2 = new File(parentFile, CONSOLE_FILE_NAME + "2.out");
    }


    /**
     * This must run before any read, because readMessages and getOlderFile depend on newerFile.
     */
    private void determineActiveFile() {
        if(!console1.exists() && !console2.exists()) {
            newerFile = null;
        }
        else if(console1.exists() && !console2.exists()) {
            newerFile = console1;
        }

        else if(!console1.exists() && console2.exists()) {
            newerFile = console2;
        }

        else {
            // When both files have the same modification time, console2 wins because the
            // comparison is strict.
            newerFile = console1.lastModified() > console2.lastModified() ? console1 : console2;
        }
    }


    private List<Message> readMessages(String lastMessageId)throws Exception {
        if(newerFile == null) {
            return new ArrayList<>();
        }

        if(lastMessageId == null || lastMessageId.trim().isEmpty()) {
            return getAllExistingMessages();
        }

        // When the id is found in the newer file, only the messages after it in that file are
        // returned.
        List<Message> messages = getMessagesFromFile(newerFile, lastMessageId, false);
        if(messages != null) {
            return messages;
        }

        File olderFile = getOlderFile();
        if(olderFile == null) {
            return getMessagesFromFile(newerFile, "", true);
        }

        // When the id is found in the older file instead, the rest of that file is followed by the
        // whole newer file.
        messages = getMessagesFromFile(olderFile, lastMessageId, false);
        if(messages != null) {
            List<Message> newMessages = getMessagesFromFile(newerFile, lastMessageId, true);
            if(newMessages != null) {
                messages.addAll(newMessages);
            }
            return messages;
        }

        // When the id is in neither file, all messages from both files are returned, older file
        // first.
        return getAllExistingMessages();
    }



    private List<Message> getAllExistingMessages()throws Exception {
        List<Message> messages = new ArrayList<>();
        // A missing older file yields null here and adds nothing.
        List<Message> olderMsgs = getMessagesFromFile(getOlderFile(),"", true);
        if(olderMsgs != null) {
            messages.addAll(olderMsgs);
        }
        List<Message> newerMsgs = getMessagesFromFile(newerFile,"", true);
        if(newerMsgs != null) {
            messages.addAll(newerMsgs);
        }
        return messages;
    }


    private File getOlderFile() {
        // When newerFile is null, this returns console1.
        return newerFile == console1 ? console2 : console1;
    }


    /**
     * Returns every record after the first record whose id equals lastMessageId, or every record
     * when ignoreLastMessageId is true. It returns null for a missing or directory file, for a
     * blank id that is not ignored, or for an id never found. readMessages reads that null as
     * "look elsewhere".
     */
    private static List<Message> getMessagesFromFile(File file, String lastMessageId, boolean ignoreLastMessageId)throws Exception {
        if(file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        if(!ignoreLastMessageId && (lastMessageId == null || lastMessageId.trim().isEmpty())){
            return null;
        }

        FileInputStream fileInputStream = new FileInputStream(file);
        // The pushback capacity equals the separator length, because isMessage unreads up to that
        // many bytes at once.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(fileInputStream,  WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR.length());
        List<Message> messages = new ArrayList<>();
        ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
        int b;
        boolean found = ignoreLastMessageId;

        while ((b = pushbackInputStream.read()) >= 0) {
            // Only a byte equal to the separator's first character starts the look-ahead. Other
            // bytes, including multibyte UTF-8 text, build up in lineBytes and are decoded
            // together.
            if(b == WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR.charAt(0) && isMessage(pushbackInputStream, b)) {
                String line = lineBytes.toString(StandardCharsets.UTF_8);
                // Drops the newline that directly follows the previous separator.
                line = line.startsWith("\n") ? line.substring(1) : line;
                String[] s = line.split(WorldsBindingConstants.ENGINE_CONSOLE_FIELD_SEPARATOR, -1);

                // Each record needs at least three fields. With limit -1, a record that ends in
                // the field separator still gives an empty type.
                Message message = new Message(s[0], s[1], s[2]);
                if(found) {
                messages.add(message);
                }
                else{
                    // Exact match: the id field of the record equals the id.
                    if(s[0].equals(lastMessageId)){
                        found = true;
                    }
                }
                lineBytes = new ByteArrayOutputStream();
            }
            else {
                lineBytes.write(b);
            }
        }

        fileInputStream.close();
        // Bytes after the last separator are not counted as a message.
        return found ? messages : null;
    }


    /**
     * Unlike the file reader, missing fields default to empty text and records with blank text are
     * dropped. For example, "7-#@#-" splits into "7" and "", so it adds nothing.
     */
    public static List<Message> parseMessages(String s){
        List<Message> ret = new ArrayList<>();
        String[] list = s.split(WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR, -1);
        for(String l : list) {
            String[] parts = l.split(WorldsBindingConstants.ENGINE_CONSOLE_FIELD_SEPARATOR, -1);
            String id = parts[0];
            String message = "";
            String type = "";
            if(parts.length > 1) {
                message = parts[1];
            }
            if(parts.length > 2){
                type = parts[2];
            }
            if(!message.trim().equals("")) {
                ret.add(new Message(id, message, type));
            }
        }
        return ret;
    }


    // Checks whether a message separator starts at the current position; on mismatch all but the first byte is pushed back.
    private static boolean isMessage(PushbackInputStream pushBackInputStream, int first)throws IOException {
        // The first byte is pushed back so the read below sees the whole candidate separator.
        pushBackInputStream.unread(first);
        byte[] bytes = new byte[WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR.length()];
        int ret = pushBackInputStream.read(bytes);
        if(ret == -1){
            return false;
        }

        if(new String(bytes, "UTF-8").equals(WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR)) {
            return true;
        }
        else {
            pushBackInputStream.unread(bytes, 1, WorldsBindingConstants.ENGINE_CONSOLE_MESSAGES_SEPARATOR.length() - 1);
            return false;
        }
    }

}
