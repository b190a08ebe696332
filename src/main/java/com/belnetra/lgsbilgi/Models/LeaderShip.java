/*
 * Read-only holder for one ranking row: number, name, score and photo, each kept as the string
 * passed in and returned unchanged by its getter.
 */
package com.belnetra.lgsbilgi.Models;

public class LeaderShip {

    private final String number, name, score, photo;

    public LeaderShip(String number, String name, String score, String photo) {
        this.number = number;
        this.name = name;
        this.score = score;
        this.photo = photo;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getPhoto() {
        return photo;
    }
}
