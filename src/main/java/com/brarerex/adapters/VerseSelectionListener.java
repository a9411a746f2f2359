package com.brarerex.adapters;

/**
 * Receives the zero-based book, chapter and verse positions picked in VerseSelectionFragment.
 */
public interface VerseSelectionListener {
    void onVerseSelected(int bookPosition, int chapterPosition, int versePosition);
}
