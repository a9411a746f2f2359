/*
 * Describes one book from the BookInfo table: its number, its Telugu and English names, and the
 * verse count of each chapter. It turns those counts into the "1".."n" string lists used for
 * chapter and verse choices. getAllBooks sets chapterCount and then appends one verse count per
 * chapter, keeping the two in step.
 */
package com.brarerex.bible.model;

import java.util.ArrayList;

public class Book {

    private int bookNumber;
    private String nameTelugu;
    private String nameEnglish;
    /**
     * Must not exceed verseCounts.size(), since getVerseCount only guards against indexes at or
     * past this count.
     */
    private int chapterCount;
    private ArrayList<Integer> verseCounts;

    public Book() {

        verseCounts = new ArrayList<>();
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void addVerseCount(Integer verseCount) {

        this.verseCounts.add(verseCount);
    }

    public void setNameTelugu(String nameTelugu) {
        this.nameTelugu = nameTelugu;
    }

    // returns 0 for chapters beyond the chapter count
    public Integer getVerseCount(int chapterIndex) {

        // Indexes are zero-based: with counts [31, 25], index 1 gives 25 and index 2 gives 0,
        // while a negative index reaches get and throws.
        if (chapterIndex < chapterCount) {

            return verseCounts.get(chapterIndex);
        }

        return 0;
    }

    public String getNameTelugu() {

        return nameTelugu;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public String getNameEnglish() {

        return nameEnglish;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    // chapter numbers "1".."chapterCount" for the picker
    public ArrayList<String> getChapters() {
        ArrayList<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            chapters.add(String.valueOf(i));
        }
        return chapters;
    }

    // verse numbers "1".."count" of the zero-based chapter, for the picker
    public ArrayList<String> getVerses(int chapterIndex) {
        ArrayList<String> verses = new ArrayList<>();
        for (int i = 1; i <= getVerseCount(chapterIndex); i++) {
            verses.add(String.valueOf(i));
        }
        return verses;
    }
}
