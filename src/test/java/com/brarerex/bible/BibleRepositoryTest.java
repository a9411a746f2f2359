/*
 * Tests BibleRepository directly against the application context after resetting its singleton. A
 * bookmark row carries separate English and Telugu flags. Deleting by id clears only the given
 * language's flag, and a row left with neither flag is removed. Reads for chapters or bookmarks
 * that have no rows return empty results, and the bookmark list drops bookmarks whose verse has no
 * Bible text.
 */
package com.brarerex.bible;

import com.brarerex.bible.model.BibleBookmarkVerseItem;
import com.brarerex.bible.model.VerseBookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.brarerex.bible.BibleReaderTest.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The repository's rules as BibleActivity's star and BookmarksFragment's delete use them. */
@RunWith(RobolectricTestRunner.class)
public class BibleRepositoryTest {

    private BibleRepository repository;

    @Before
    public void setUp() {
        freshProcess();
        // Built after freshProcess, so each test gets a new instance.
        repository = BibleRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    private VerseBookmark bookmark(int chapter, int verse, boolean english) {
        VerseBookmark bookmark = new VerseBookmark();
        bookmark.setBookNumber(1);
        bookmark.setChapterId(chapter);
        bookmark.setVerseNo(verse);
        if (english) bookmark.setEnglishBookmarked(true); else bookmark.setTeluguBookmarked(true);
        // Asserts the save succeeded, so a failed write stops the test inside the helper.
        assertTrue(repository.saveBookmark(bookmark));
        return bookmark;
    }

    @Test
    public void bookmarkFlagsAreKeptPerLanguage() {
        VerseBookmark verse = bookmark(1, 1, true);
        assertEquals(1, repository.getBookmarks(true).size());
        assertEquals(0, repository.getBookmarks(false).size());

        verse.setTeluguBookmarked(true);
        assertTrue(repository.saveBookmark(verse));
        // The result is indexed by verse number, as get(1) and get(2) show; both flags share one
        // row, hence size 1.
        assertEquals(1, repository.getBookmarks(1, 1).size());
        assertEquals(1, repository.getBookmarks(false).size());

        // Passing false clears only the Telugu mark; the English mark keeps the row alive.
        repository.deleteBookmarks(new long[]{verse.getBookmarkId()}, false);
        assertEquals(0, repository.getBookmarks(false).size());
        assertEquals(1, repository.getBookmarks(true).size());
        assertTrue(repository.getBookmarks(1, 1).get(1).isEnglishBookmarked());

        repository.deleteBookmarks(new long[]{verse.getBookmarkId()}, true);
        assertTrue(repository.getBookmarks(1, 1).isEmpty());

        // the star toggled off: no mark left, the row goes; toggled on again, a new row
        VerseBookmark star = bookmark(1, 2, false);
        star.setTeluguBookmarked(false);
        assertTrue(repository.saveBookmark(star));
        assertTrue(repository.getBookmarks(1, 1).isEmpty());
        star.setTeluguBookmarked(true);
        assertTrue(repository.saveBookmark(star));
        assertTrue(repository.getBookmarks(1, 1).get(2).isTeluguBookmarked());
    }

    @Test
    public void readsOfMissingRowsGiveEmptyResults() {
        assertEquals(0, repository.getChapter(1, 3).getVerses().size());
        // A chapter beyond the data (Genesis 3) and an unknown book both give an empty chapter
        // rather than an error.
        assertEquals(0, repository.getChapter(9, 1).getVerses().size());
        assertTrue(repository.getBookmarks(1, 3).isEmpty());
        assertEquals(0, repository.getBookmarks(true).size());

        // a bookmark whose verse has no Bible row is left out of the list
        bookmark(1, 9, true);
        // Genesis 1 has only three verses, so the bookmark on verse 9 is dropped and the one on
        // verse 3 is listed.
        bookmark(1, 3, true);
        List<BibleBookmarkVerseItem> items = repository.getBookmarks(true);
        assertEquals(1, items.size());
        assertEquals(3, items.get(0).getVerseNo());
        assertFalse(items.get(0).getVerseEnglish().isEmpty());
    }
}
