package com.bravalix.eskulu.Models;

/**
 * One past paper of a subject: its name, the URLs of its question and answer PDFs and its
 * database key.
 */
public class Paper {
    private String paperName;
    private String questionPaperURL;
    private String answerPaperURL;
    private String paperID;

    /**
     * The constructor order is name, question URL, answer URL, key. All four are Strings, so
     * swapping the two URLs still compiles and opens the wrong paper.
     */
    public Paper(String paperName, String questionPaperURL, String answerPaperURL, String paperID) {
        this.paperName = paperName;
        this.questionPaperURL = questionPaperURL;
        this.answerPaperURL = answerPaperURL;
        this.paperID = paperID;
    }

    public String getPaperName() {
        return paperName;
    }

    public String getQuestionPaperURL() {
        return questionPaperURL;
    }

    public String getAnswerPaperURL() {
        return answerPaperURL;
    }

    public String getPaperID() {
        return paperID;
    }
}
