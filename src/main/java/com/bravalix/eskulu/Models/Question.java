/*
 * Holds one question as a plain bean, with a no-argument constructor, private fields and accessor
 * methods. Most fields have a getter and setter pair; email and name have setters only, and the
 * answered flag is read through isAns.
 */
package com.bravalix.eskulu.Models;

/**
 * A question sent to the team, stored under qan/<uid>_123/<pushKey>. The database maps it by its
 * fields, so it keeps a no-argument constructor.
 */
public class Question {
    private String dateAndTime;
    private String questionTitle;
    private String questionDes;
    private String grade;
    private String subject;
    /**
     * A primitive flag, so it reads false until it is set.
     */
    private boolean ans;
    private String imageURl;
    private String email;
    private String name;

    public Question() {
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionDes() {
        return questionDes;
    }

    public void setQuestionDes(String questionDes) {
        this.questionDes = questionDes;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The boolean getter uses the is prefix, so bean naming gives the property the name ans.
     */
    public boolean isAns() {
        return ans;
    }

    public void setAns(boolean ans) {
        this.ans = ans;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
    }

    /**
     * No matching getter exists for email or name in this class.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }
}
