package com.belnetra.lgsbilgi.Models;

/**
 * The three wrong options of a question, in the order the fifty-fifty joker removes them; it
 * removes two, so the third is not kept.
 */
public class JokerAnswerMatches {

    private final String falseSelect1, falseSelect2;

    /**
     * falseSelect3 is taken but dropped; only the first two are ever returned.
     */
    public JokerAnswerMatches(String falseSelect1, String falseSelect2, String falseSelect3) {
        this.falseSelect1 = falseSelect1;
        this.falseSelect2 = falseSelect2;
    }

    public String getFalseSelect1() {
        return falseSelect1;
    }

    public String getFalseSelect2() {
        return falseSelect2;
    }
}
