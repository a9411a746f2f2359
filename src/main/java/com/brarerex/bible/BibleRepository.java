/*
 * Holds one shared instance over a BibleDatabaseHelper, built from the application context. Books
 * are read through the helper once and kept in memory; chapters and the verse text for bookmarks
 * are fetched from the helper on each call. Bookmarks are rows of the Bookmarks table, one per
 * verse, with a 1/0 flag per language. saveBookmark and deleteBookmarks both remove any row whose
 * two flags end up 0. Each bookmark method opens the database itself and closes it in finally, and
 * these methods are synchronized on the instance, so they run one at a time.
 */
package com.brarerex.bible;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarerex.bible.model.BibleBookmarkVerseItem;
import com.brarerex.bible.model.Book;
import com.brarerex.bible.model.Chapter;
import com.brarerex.bible.model.VerseBookmark;
import com.brarerex.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One access point to bibledatabase.db for the Bible screens: the books (read once by initialize),
 * chapters, and the verse bookmarks kept in its Bookmarks table.
 */
public class BibleRepository {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BibleRepository instance;

    private BibleDatabaseHelper databaseHelper;
    private ArrayList<Book> books;

    private BibleRepository(Context context) {
        databaseHelper = new BibleDatabaseHelper(context);
    }

    public static synchronized BibleRepository getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the helper does not
            // hold on to the first screen that asked.
            instance = new BibleRepository(context.getApplicationContext());
        }
        return instance;
    }

    // reads the book list once
    public synchronized void initialize() {
        // Only the first call reads; later calls reuse the cached list, so books stay as they were
        // on that first read.
        if (books == null) {
            books = databaseHelper.getAllBooks();
        }
    }

    public int getBookCount() {
        return getBooks().size();
    }

    // zero-based index: book number 1 is index 0
    public Book getBook(int index) {
        // getBooks initializes on demand, so this works without an earlier initialize call; an
        // index outside the list throws IndexOutOfBoundsException.
        return getBooks().get(index);
    }

    public ArrayList<Book> getBooks() {
        initialize();
        return books;
    }

    public synchronized Chapter getChapter(int bookNumber, int chapterId) {
        return databaseHelper.getChapter(bookNumber, chapterId);
    }

    // bookmarks of one chapter, keyed by verse number
    public synchronized HashMap<Integer, VerseBookmark> getBookmarks(int bookNumber, int chapterId) {
        HashMap<Integer, VerseBookmark> bookmarks = new HashMap<>();
        // Rows arrive ordered by book, chapter and verse; put() overwrites, so if two rows shared
        // a verse number the later one would be kept.
        for (VerseBookmark bookmark : queryBookmarks("BookNumber=? AND ChapterID=?",
                new String[]{String.valueOf(bookNumber), String.valueOf(chapterId)})) {
            bookmarks.put(bookmark.getVerseNo(), bookmark);
        }
        return bookmarks;
    }

    // verses bookmarked in the given language
    public synchronized List<BibleBookmarkVerseItem> getBookmarks(boolean english) {
        // The selection keeps only rows whose flag for the chosen language is 1; the helper then
        // turns those bookmarks into verse items.
        return databaseHelper.getVersesForBookmarks(queryBookmarks(
                english ? "EnglishBookmarked=?" : "TeluguBookmarked=?", new String[]{"1"}));
    }

    // inserts a new bookmark (setting its id) or updates a saved one; one with no mark left is deleted
    public synchronized boolean saveBookmark(VerseBookmark bookmark) {
        boolean saved = false;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
            // Built once and used by both the delete and the update path, which match the row by
            // _id.
            String[] idArgs = new String[]{String.valueOf(bookmark.getBookmarkId())};
            // A bookmark with both flags cleared is deleted instead of saved as zeros, and its id
            // is reset to 0 so a later save inserts a fresh row; this path reports true even when
            // no row matched.
            if (!bookmark.isEnglishBookmarked() && !bookmark.isTeluguBookmarked()) {
                sqLiteDatabase.delete("Bookmarks", "_id=?", idArgs);
                bookmark.setBookmarkId(0);
                saved = true;
            } else {
                ContentValues values = new ContentValues();
                values.put("BookNumber", bookmark.getBookNumber());
                values.put("ChapterID", bookmark.getChapterId());
                values.put("VerseID", bookmark.getVerseNo());
                values.put("EnglishBookmarked", bookmark.isEnglishBookmarked() ? 1 : 0);
                values.put("TeluguBookmarked", bookmark.isTeluguBookmarked() ? 1 : 0);
                // An id above 0 means the row exists, so update it, succeeding only if a row
                // matched; otherwise insert, where -1 means failure and the id is left unchanged.
                if (bookmark.getBookmarkId() > 0) {
                    saved = sqLiteDatabase.update("Bookmarks", values, "_id=?", idArgs) > 0;
                } else {
                    long bookmarkId = sqLiteDatabase.insert("Bookmarks", null, values);
                    if (bookmarkId != -1) {
                        bookmark.setBookmarkId(bookmarkId);
                        saved = true;
                    }
                }
            }
        } catch (Exception e) {
            // Any error is logged and the method returns false (or true if the delete had already
            // set it).
            Logger.error("BibleRepository", "saveBookmark()", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
        return saved;
    }

    // clears the language's mark on each bookmark; bookmarks with no mark left are deleted
    public synchronized void deleteBookmarks(long[] ids, boolean english) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // One ContentValues is reused for every id and clears only the chosen language's flag;
            // the other language's mark stays.
            values.put(english ? "EnglishBookmarked" : "TeluguBookmarked", 0);
            for (long id : ids) {
                sqLiteDatabase.update("Bookmarks", values, "_id=?", new String[]{String.valueOf(id)});
            }
            // This delete covers the whole table, not just the given ids: every row with both
            // flags 0 goes, so an id whose other flag was already 0 disappears here.
            sqLiteDatabase.delete("Bookmarks", "EnglishBookmarked=? AND TeluguBookmarked=?", new String[]{"0", "0"});
        } catch (Exception e) {
            // Updates that ran before a failure stay applied, since each update is its own
            // statement.
            Logger.error("BibleRepository", "deleteBookmarks()", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
    }

    private List<VerseBookmark> queryBookmarks(String selection, String[] selectionArgs) {
        List<VerseBookmark> bookmarks = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = databaseHelper.getReadableDatabase();
            cursor = sqLiteDatabase.query("Bookmarks", null, selection, selectionArgs, null, null,
                    "BookNumber, ChapterID, VerseID");
            while (cursor.moveToNext()) {
                VerseBookmark bookmark = new VerseBookmark();
                bookmark.setBookmarkId(cursor.getLong(cursor.getColumnIndex("_id")));
                bookmark.setBookNumber(cursor.getInt(cursor.getColumnIndex("BookNumber")));
                bookmark.setChapterId(cursor.getInt(cursor.getColumnIndex("ChapterID")));
                bookmark.setVerseNo(cursor.getInt(cursor.getColumnIndex("VerseID")));
                // Flags are stored as integers; anything other than 1 reads as false.
                bookmark.setEnglishBookmarked(cursor.getInt(cursor.getColumnIndex("EnglishBookmarked")) == 1);
                bookmark.setTeluguBookmarked(cursor.getInt(cursor.getColumnIndex("TeluguBookmarked")) == 1);
                bookmarks.add(bookmark);
            }
        } catch (Exception e) {
            // On an error the bookmarks read so far are returned, possibly an empty list, never
            // null.
            Logger.error("BibleRepository", "queryBookmarks()", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }
        return bookmarks;
    }
}
