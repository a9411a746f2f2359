package com.brarerex.bible.model;

/**
 * One verse in English and Telugu. getChapter sets book and chapter from its arguments, while
 * getVerse reads them from the row. Either text is null when its column is null.
 */
public class Verse {

    private int chapterId;
    private int bookNumber;
    private String verseEnglish;
    private String verseTelugu;
    private int verseId;

    public String getVerseTelugu() {

        return verseTelugu;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public String getVerseEnglish() {

        return verseEnglish;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setVerseTelugu(String verseTelugu) {
        this.verseTelugu = verseTelugu;
    }

    public void setVerseEnglish(String verseEnglish) {
        this.verseEnglish = verseEnglish;
    }

    public int getBookNumber() {

        return bookNumber;
    }

    public void setVerseId(int verseId) {
        this.verseId = verseId;
    }

    public int getChapterId() {

        return chapterId;
    }

    public int getVerseId() {

        return verseId;
    }
}
