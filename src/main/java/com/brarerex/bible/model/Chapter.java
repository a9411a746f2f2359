/*
 * Collects the verses of one chapter of one book; getChapter sets the book and chapter numbers and
 * appends verses in the order its cursor returns them.
 */
package com.brarerex.bible.model;

import java.util.ArrayList;


public class Chapter {

    private int chapterId;
    private int bookNumber;
    private ArrayList<Verse> verses;

    public Chapter() {
        this.verses = new ArrayList<>();
    }

    public ArrayList<Verse> getVerses() {
        return verses;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void addVerse(Verse verse) {
        this.verses.add(verse);
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }
}
