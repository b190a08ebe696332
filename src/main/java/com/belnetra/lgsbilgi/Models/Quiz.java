/*
 * Read-only holder for one question: its text, four options, the right answer and a time value,
 * all strings returned exactly as given.
 */
package com.belnetra.lgsbilgi.Models;

public class Quiz {

    /**
     * rightAnswer is stored as passed, and nothing here checks that it equals one of the four
     * options.
     */
    private final String quiz, answerA, answerB, answerC, answerD, rightAnswer, time;

    public Quiz(String quiz, String answerA, String answerB, String answerC, String answerD, String rightAnswer, String time) {
        this.quiz = quiz;
        this.answerA = answerA;
        this.answerB = answerB;
        this.answerC = answerC;
        this.answerD = answerD;
        this.rightAnswer = rightAnswer;
        this.time = time;
    }

    public String getQuiz() {
        return quiz;
    }

    public String getAnswerA() {
        return answerA;
    }

    public String getAnswerB() {
        return answerB;
    }

    public String getAnswerC() {
        return answerC;
    }

    public String getAnswerD() {
        return answerD;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public String getTime() {
        return time;
    }
}
