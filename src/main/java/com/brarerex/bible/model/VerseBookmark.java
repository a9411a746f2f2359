/*
 * Records which language versions of one verse are bookmarked, locating the verse by book number,
 * chapter and verse number. getVersesForBookmarks looks up the verse text for each VerseBookmark
 * with at least one flag set and skips the rest. It copies both flags and bookmarkId into the
 * resulting item.
 */
package com.brarerex.bible.model;

public class VerseBookmark {

    /**
     * verseNo is matched against the VerseID column of the Bible table.
     */
    private int chapterId, bookNumber, verseNo;
    private boolean isEnglishBookmarked, isTeluguBookmarked;
    private long bookmarkId;

    public long getBookmarkId() {
        return bookmarkId;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public void setEnglishBookmarked(boolean englishBookmarked) {
        isEnglishBookmarked = englishBookmarked;
    }

    public int getBookNumber() {

        return bookNumber;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setTeluguBookmarked(boolean teluguBookmarked) {
        isTeluguBookmarked = teluguBookmarked;
    }

    public int getChapterId() {

        return chapterId;
    }

    public void setVerseNo(int verseNo) {
        this.verseNo = verseNo;
    }

    public int getVerseNo() {

        return verseNo;
    }

    public boolean isEnglishBookmarked() {

        return isEnglishBookmarked;
    }

    public boolean isTeluguBookmarked() {

        return isTeluguBookmarked;
    }
}
