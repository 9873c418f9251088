/*
 * Carries one quiz question in memory, with all its values supplied at once through a ten-argument
 * constructor. Afterwards only the question text and the player's choice can be changed; every
 * other field is fixed and read through getters.
 */
package com.bravalix.eskulu.Models;

/**
 * One question of a quiz with its four answers, the correct answer text, an optional storage path
 * of its image and the player's choice ("none" while unanswered).
 */
public class Quiz {
    private String question;
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    private String correctAnswer;
    private String imageURL;
    private String questionID;
    private String questionStatus;
    /**
     * Compared with correctAnswer, which holds answer text rather than a number, to tell whether
     * the pick is right.
     */
    private String userSelect;

    /**
     * Ten strings in a fixed order; swapping two arguments still compiles, so callers must keep
     * this order.
     */
    public Quiz(String question, String answer1, String answer2, String answer3, String answer4, String correctAnswer, String imageURL, String questionID, String questionStatus, String userSelect) {
        this.question = question;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.correctAnswer = correctAnswer;
        this.imageURL = imageURL;
        this.questionID = questionID;
        this.questionStatus = questionStatus;
        this.userSelect = userSelect;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getQuestionID() {
        return questionID;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public String getUserSelect() {
        return userSelect;
    }

    /**
     * The only mutable part besides the question text; it is updated as the player picks an
     * answer.
     */
    public void setUserSelect(String userSelect) {
        this.userSelect = userSelect;
    }
}
