/*
 * Holds one bookmarked verse for display. getVersesForBookmarks joins the English and Telugu text
 * read from the Bible table with the language flags and bookmarkId copied from a VerseBookmark.
 * Fields are filled through setters after construction and keep their Java defaults (0, false,
 * null) until set.
 */
package com.brarerex.bible.model;

public class BibleBookmarkVerseItem {

    private String verseTelugu, verseEnglish;
    private int verseNo, chapterId, bookNumber;
    private boolean isTeluguBookmarked, isEnglishBookmarked;
    /**
     * Copied unchanged from the VerseBookmark this item was built from.
     */
    private long bookmarkId;

    @Override
    public String toString() {

        // Each label is appended directly before its value, so book 1 chapter 3 verse 16 starts
        // "BibleBookmarkVerseItem:bookNumber1, chapterId3, verseNo16, "; the result ends with ", "
        // and does not include bookmarkId.
        StringBuffer stringBuffer = new StringBuffer("BibleBookmarkVerseItem:");
        stringBuffer.append("bookNumber").append(bookNumber).append(", ")
                .append("chapterId").append(chapterId).append(", ")
                .append("verseNo").append(verseNo).append(", ")
                .append("verseEnglish").append(verseEnglish).append(", ")
                .append("verseTelugu").append(verseTelugu).append(", ")
                .append("isEnglishBookmarked").append(isEnglishBookmarked).append(", ")
                .append("isTeluguBookmarked").append(isTeluguBookmarked).append(", ");

        return stringBuffer.toString();
    }

    public String getVerseTelugu() {

        return verseTelugu;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public void setVerseTelugu(String verseTelugu) {
        this.verseTelugu = verseTelugu;
    }

    public void setTeluguBookmarked(boolean teluguBookmarked) {
        isTeluguBookmarked = teluguBookmarked;
    }

    public String getVerseEnglish() {

        return verseEnglish;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setVerseEnglish(String verseEnglish) {
        this.verseEnglish = verseEnglish;
    }

    public void setEnglishBookmarked(boolean englishBookmarked) {
        isEnglishBookmarked = englishBookmarked;
    }

    public int getBookNumber() {

        return bookNumber;
    }

    public void setVerseNo(int verseNo) {
        this.verseNo = verseNo;
    }

    public int getChapterId() {

        return chapterId;
    }

    public int getVerseNo() {

        return verseNo;
    }

    public long getBookmarkId() {
        return bookmarkId;
    }
}
