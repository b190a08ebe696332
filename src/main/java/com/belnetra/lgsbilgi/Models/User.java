/*
 * Gold and the ad setting are fixed when the object is built, while the three joker counts can be
 * replaced in place, so code holding this instance sees a new count without reloading the user.
 */
package com.belnetra.lgsbilgi.Models;

/**
 * The signed-in user's gold, joker counts and ad setting, as the server sends them.
 */
public class User {

    private final String goldAmount, isRemoveAds;
    /**
     * Counts stay strings, and a setter stores whatever text it gets with no parsing or range
     * check.
     */
    private String watcherJoker, fiftyJoker, changeJoker;

    public User(String goldAmount, String watcherJoker, String fiftyJoker, String changeJoker, String isRemoveAds) {
        this.goldAmount = goldAmount;
        this.watcherJoker = watcherJoker;
        this.fiftyJoker = fiftyJoker;
        this.changeJoker = changeJoker;
        this.isRemoveAds = isRemoveAds;
    }

    public String getGoldAmount() {
        return goldAmount;
    }

    public String getWatcherJoker() {
        return watcherJoker;
    }

    public void setWatcherJoker(String watcherJoker) {
        this.watcherJoker = watcherJoker;
    }

    public String getFiftyJoker() {
        return fiftyJoker;
    }

    public void setFiftyJoker(String fiftyJoker) {
        this.fiftyJoker = fiftyJoker;
    }

    public String getChangeJoker() {
        return changeJoker;
    }

    public void setChangeJoker(String changeJoker) {
        this.changeJoker = changeJoker;
    }

    public String getIsRemoveAds() {
        return isRemoveAds;
    }
}
