package com.bravalix.eskulu.Models;

/**
 * One note of a subject: its file name, the URL of its PDF and its database key.
 */
public class Note {
    private String noteName;
    private String noteUrl;
    private String noteID;

    /**
     * The constructor order is name, PDF URL, key. All three are Strings, so swapped arguments
     * still compile.
     */
    public Note(String noteName, String noteUrl, String noteID) {
        this.noteName = noteName;
        this.noteUrl = noteUrl;
        this.noteID = noteID;
    }

    public String getNoteName() {
        return noteName;
    }

    public String getNoteUrl() {
        return noteUrl;
    }

    public String getNoteID() {
        return noteID;
    }
}
