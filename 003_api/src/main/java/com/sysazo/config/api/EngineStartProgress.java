/*
 * Snapshot of engine start progress: a phase name, usually one of the constants, a percent and the
 * last message. toString and the string constructor share a "###"-separated text form, so
 * snapshots can pass as plain lines.
 */
package com.sysazo.config.api;

import java.io.Serializable;

public class EngineStartProgress implements Serializable {

    public static final String Stopped = "Stopped";
    public static final String Started = "Started";
    public static final String Loading = "Loading";
    public static final String LoadStorage = "LoadStorage";
    public static final String PreInitializing = "PreInitializing";
    public static final String Initializing = "Initializing";
    public static final String FirstRun = "FirstRun";
    public static final String Finalising = "Finalising";

    private int percent;
    private String phase;

    @Override
    public String toString() {
        // A null lastMessage is printed as "null", which parsing reads back as that literal text.
        return phase +"###" + percent + "###" + lastMessage;
    }

    private String lastMessage;

    public EngineStartProgress(){
    }

    // parses "phase###percent###lastMessage"
    public EngineStartProgress(String line) {
        // The -1 limit keeps a trailing empty field, so "Loading###40###" gives lastMessage ""
        // rather than null. "Loading###40### reading " gives phase Loading, percent 40 and
        // lastMessage "reading". A line without a second field, or with a non-numeric percent,
        // throws.
        String[] array = line.split("###", -1);
        this.phase = array[0];
        this.percent = Integer.parseInt(array[1]);
        // Only the third field is kept, so in "Loading###40###a###b" the last message is "a".
        if (array.length > 2 && array[2] != null) {
            this.lastMessage = array[2].trim();
        }
    }

    public EngineStartProgress(int percent, String phase, String lastMessage) {
        this.percent = percent;
        this.phase = phase;
        this.lastMessage = lastMessage;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
