/*
 * Reads Bible text and book metadata from bibledatabase.db with raw SQL and maps the rows onto the
 * Chapter, Book, Verse and BibleBookmarkVerseItem models. getChapter and getAllBooks each open a
 * readable handle and close it in finally. getVersesForBookmarks opens one handle and passes it
 * into getVerse for every qualifying bookmark, so getVerse must leave it open. Errors are logged
 * through Logger rather than thrown: getChapter and getVersesForBookmarks then return null,
 * getVerse returns null, and getAllBooks returns whatever books it had already built.
 */
package com.brarerex.bible;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brarerex.bible.model.BibleBookmarkVerseItem;
import com.brarerex.bible.model.Book;
import com.brarerex.bible.model.Chapter;
import com.brarerex.bible.model.Verse;
import com.brarerex.bible.model.VerseBookmark;
import com.brarerex.database.helper.BaseDatabaseHelper;
import com.brarerex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the Bible and BookInfo tables of bibledatabase.db. Each public method opens its own handle
 * and closes it before returning, except getVerse, which uses the handle passed in.
 */
public class BibleDatabaseHelper extends BaseDatabaseHelper {

    /**
     * Binds the helper to bibledatabase.db at version 1 with no custom cursor factory.
     */
    public BibleDatabaseHelper(Context context) {
        super(context, "bibledatabase.db", null, 1);
    }


    // get chapter with its verses
    public Chapter getChapter(int bookNumber, int chapterId) {

        // Becomes null only when an exception occurs; a chapter with no matching rows comes back
        // as a Chapter with an empty verse list.
        Chapter chapter = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {


            chapter = new Chapter();
            chapter.setBookNumber(bookNumber);
            chapter.setChapterId(chapterId);

            sqLiteDatabase = this.getReadableDatabase();
            // Locale.ENGLISH keeps %d writing ASCII digits whatever the device locale, so the SQL
            // stays valid; book 1 chapter 3 gives "select * from Bible where BookNumber=1 and
            // ChapterID=3".
            String query = String.format(Locale.ENGLISH, "select * from %1$s where %2$s=%3$d and %4$s=%5$d",
                    "Bible", "BookNumber", bookNumber,
                    "ChapterID", chapterId);
            cursor = sqLiteDatabase.rawQuery(query, null);

            if (cursor != null) {

                // getColumnIndex returns -1 for a missing column, and reading index -1 later
                // fails, which lands in the catch and makes the method return null.
                int englishVerseIndex = cursor.getColumnIndex("VerseEnglish");
                int verseTeluguIndex = cursor.getColumnIndex("VerseTelugu");
                int verseNumberIndex = cursor.getColumnIndex("VerseID");

                if (cursor.moveToFirst()) {

                    do {

                        Verse verse = new Verse();
                        // Book and chapter come from the arguments rather than the row, since the
                        // WHERE clause already fixes them.
                        verse.setBookNumber(bookNumber);
                        verse.setChapterId(chapterId);
                        verse.setVerseEnglish(cursor.getString(englishVerseIndex));
                        verse.setVerseTelugu(cursor.getString(verseTeluguIndex));
                        verse.setVerseId(cursor.getInt(verseNumberIndex));


                        // The query has no ORDER BY, so verses are appended in whatever order
                        // SQLite returns the rows.
                        chapter.addVerse(verse);

                    } while (cursor.moveToNext());

                }

            }

        } catch (Exception e) {

            Logger.error("BibleSQLiteOpenHelper", "getChapterItem()", e);
            chapter = null;

        } finally {

            // The cursor is closed before the database handle it was read from.
            if (cursor != null) {

                cursor.close();
            }

            if (sqLiteDatabase != null) {

                if (sqLiteDatabase.isOpen()) {

                    sqLiteDatabase.close();
                }
            }

        }

        return chapter;
    }


    public ArrayList<Book> getAllBooks() {
        // Created before the try, so an exception partway through still returns the books built up
        // to that point rather than null.
        ArrayList<Book> bookList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = null;

        try {

            sqLiteDatabase = this.getReadableDatabase();
            String query = "SELECT * FROM BookInfo";
            Cursor cursor = sqLiteDatabase.rawQuery(query, null);

            // On an empty BookInfo table moveToFirst leaves the cursor after the last row, so the
            // while loop never runs and an empty list is returned.
            cursor.moveToFirst();
            int bookNumberIndex = cursor.getColumnIndex("BookNumber");
            int nameTeluguIndex = cursor.getColumnIndex("nameTelugu");
            int nameEnglishIndex = cursor.getColumnIndex("nameEnglish");
            int chapterVersesIndex = cursor.getColumnIndex("verses");


            while (!cursor.isAfterLast()) {

                Book book = new Book();

                book.setNameEnglish(cursor.getString(nameEnglishIndex));
                book.setNameTelugu(cursor.getString(nameTeluguIndex));

                int bookNumber = cursor.getInt(bookNumberIndex);

                book.setBookNumber(bookNumber);

                // comma-separated verse counts, one per chapter
                String versesCount = cursor.getString(chapterVersesIndex);

                // A null or empty verses value leaves chapterCount at 0 and verseCounts empty, so
                // the book offers no chapters.
                if (!TextUtils.isEmpty(versesCount)) {

                    // "31,25,24" gives chapterCount 3 and verseCounts [31, 25, 24]; split drops
                    // trailing empty entries, while an empty or non-numeric entry in the middle
                    // makes parseInt throw and ends the whole loop in the catch.
                    String[] verses = versesCount.split(",");
                    book.setChapterCount(verses.length);

                    for (int i = 0; i < verses.length; i++) {

                        book.addVerseCount(Integer.parseInt(verses[i]));
                    }

                }


                bookList.add(book);
                cursor.moveToNext();

            }

            cursor.close();

        } catch (Exception e) {

            Logger.error("BibleSQLiteOpenHelper", "getAllBookInfo:", e);

        } finally {

            if (sqLiteDatabase != null) {

                if (sqLiteDatabase.isOpen()) {

                    sqLiteDatabase.close();
                }
            }
        }

        return bookList;
    }


    // returns a single verse of a chapter
    public Verse getVerse(SQLiteDatabase sqLiteDatabase, int bookNumber, int chapterId, int verseId) {

        Cursor cursor = null;

        try {


            // Filters on all three keys; if several rows match, only the first is read.
            String query = String.format(Locale.ENGLISH, "select * from %1$s where %2$s=%3$d and %4$s=%5$d and %6$s=%7$d", "Bible",
                    "BookNumber", bookNumber,
                    "ChapterID", chapterId,
                    "VerseID", verseId);
            // Runs on the caller's handle, which this method leaves open; only the cursor is
            // closed in finally.
            cursor = sqLiteDatabase.rawQuery(query, null);

            if (cursor != null) {

                int englishVerseIndex = cursor.getColumnIndex("VerseEnglish");
                int verseTeluguIndex = cursor.getColumnIndex("VerseTelugu");
                int verseNumberIndex = cursor.getColumnIndex("VerseID");
                int chapterIdIndex = cursor.getColumnIndex("ChapterID");
                int bookNumberIndex = cursor.getColumnIndex("BookNumber");

                if (cursor.moveToFirst()) {

                    Verse verse = new Verse();
                    verse.setBookNumber(cursor.getInt(bookNumberIndex));
                    verse.setChapterId(cursor.getInt(chapterIdIndex));
                    verse.setVerseEnglish(cursor.getString(englishVerseIndex));
                    verse.setVerseTelugu(cursor.getString(verseTeluguIndex));
                    verse.setVerseId(cursor.getInt(verseNumberIndex));

                    // Returning here still runs the finally block, so the cursor is closed.
                    return verse;
                }

            }

        } catch (Exception e) {

            Logger.error("BibleSQLiteOpenHelper", "getVerse()", e);

        } finally {

            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }

        }

        // Reached both when no row matches and when the query failed, so callers cannot tell these
        // cases apart.
        return null;
    }

    // returns verses for bookmark items, or null on failure
    public List<BibleBookmarkVerseItem> getVersesForBookmarks(List<VerseBookmark> verseBookmarkList) {
        SQLiteDatabase sqLiteDatabase = null;
        List<BibleBookmarkVerseItem> bookmarkVerseItemList = null;

        try {

            // A null or empty bookmark list returns this empty list without opening the database.
            bookmarkVerseItemList = new ArrayList<>();


            if (verseBookmarkList != null && verseBookmarkList.size() > 0) {

                // This one handle is shared by every getVerse call below and closed in finally.
                sqLiteDatabase = this.getReadableDatabase();

                for (int i = 0; i < verseBookmarkList.size(); i++) {

                    VerseBookmark verseBookmark = verseBookmarkList.get(i);

                    // Bookmarks with neither flag set are skipped without a query.
                    if (verseBookmark.isTeluguBookmarked() || verseBookmark.isEnglishBookmarked()) {

                        Verse verse = getVerse(sqLiteDatabase, verseBookmark.getBookNumber(), verseBookmark.getChapterId(), verseBookmark.getVerseNo());

                        // Verses missing from the Bible table are dropped, so the result can be
                        // shorter than the input; otherwise it follows the bookmark list's order.
                        if (verse != null) {
                            BibleBookmarkVerseItem bibleBookmarkVerseItem = new BibleBookmarkVerseItem();
                            bibleBookmarkVerseItem.setBookNumber(verse.getBookNumber());
                            bibleBookmarkVerseItem.setChapterId(verse.getChapterId());
                            bibleBookmarkVerseItem.setVerseNo(verse.getVerseId());
                            bibleBookmarkVerseItem.setVerseTelugu(verse.getVerseTelugu());
                            bibleBookmarkVerseItem.setVerseEnglish(verse.getVerseEnglish());
                            // The flags and bookmarkId come from the bookmark, while the text and
                            // position come from the database row.
                            bibleBookmarkVerseItem.setEnglishBookmarked(verseBookmark.isEnglishBookmarked());
                            bibleBookmarkVerseItem.setTeluguBookmarked(verseBookmark.isTeluguBookmarked());
                            bibleBookmarkVerseItem.setBookmarkId(verseBookmark.getBookmarkId());
                            bookmarkVerseItemList.add(bibleBookmarkVerseItem);
                        }

                    }
                }
            }

        } catch (Exception e) {

            Logger.error("BibleSQLiteOpenHelper", "getVerseForBookmarks()", e);
            // Any failure discards the partial results and returns null, which callers must
            // distinguish from an empty list.
            bookmarkVerseItemList = null;

        } finally {

            if (sqLiteDatabase != null) {

                if (sqLiteDatabase.isOpen()) {

                    sqLiteDatabase.close();
                }
            }

        }
        return bookmarkVerseItemList;
    }
}
