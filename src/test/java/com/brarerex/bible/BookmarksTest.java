/*
 * Checks bookmarks across the reader and BookmarksActivity. The star on a verse row marks that
 * verse for the language being read, and the bookmarks screen shows one tab per language. Deleting
 * from the tab's action mode removes the bookmark from storage and returns RESULT_OK, after which
 * the reader redraws the row unmarked. The helpers find each tab by its EXTRA_LANGUAGE argument
 * and wait for its list to load, and they find the delete button by walking the window's view
 * tree.
 */
package com.brarerex.bible;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.BibleActivity;
import com.brarerex.ui.BookmarksActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brarerex.bible.BibleReaderTest.chooseEnglish;
import static com.brarerex.bible.BibleReaderTest.freshProcess;
import static com.brarerex.bible.BibleReaderTest.openBible;
import static com.brarerex.bible.BibleReaderTest.row;
import static com.brarerex.bible.BibleReaderTest.verses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks: the star marks a verse in the language read; BookmarksActivity lists and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    private static BookmarksActivity openBookmarks(BibleActivity bible) {
        // clickMenuItem returns false when the reader's menu lacks the item, which fails the
        // assert.
        assertTrue(shadowOf(bible).clickMenuItem(R.id.bookmark));
        return Screens.next(bible, BookmarksActivity.class);
    }

    /** The list of the tab for the language; waits until it has loaded. */
    private static RecyclerView tab(BookmarksActivity bookmarks, boolean english) throws Exception {
        for (Fragment fragment : bookmarks.getSupportFragmentManager().getFragments()) {
            // true selects the English tab and false the Telugu one.
            if (fragment.getArguments().getBoolean("EXTRA_LANGUAGE") == english) {
                final View root = fragment.getView();
                // The tab counts as loaded only when the progress bar is gone and an adapter is
                // set; checking just one of them could read an empty list mid-load.
                TestServer.waitFor(() -> root.findViewById(R.id.progressBar).getVisibility() == View.GONE
                        && ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter() != null);
                return (RecyclerView) root.findViewById(R.id.recyclerView);
            }
        }
        // Reached when no fragment carries the requested language.
        throw new AssertionError("no tab");
    }

    private static String firstRow(RecyclerView list) throws Exception {
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // Title and verse text are joined with a space, for example "Genesis 01:01 In the
        // beginning…".
        return Screens.text(item, R.id.titleTV) + " " + Screens.text(item, R.id.verseTV);
    }

    @Test
    public void starMarksTheVerseInTheLanguageRead() throws Exception {
        BibleActivity bible = openBible();
        chooseEnglish(bible);
        row(bible, 1).findViewById(R.id.bookmark).performClick();
        // The star shows as selected only after the save completes; waiting for that keeps the
        // bookmarks screen from opening before the mark is stored.
        TestServer.waitFor(() -> row(bible, 1).findViewById(R.id.bookmark).isSelected());

        BookmarksActivity bookmarks = openBookmarks(bible);
        assertEquals("Genesis 01:01 In the beginning God created the heaven and the earth.", firstRow(tab(bookmarks, true)));
        // A mark made while reading English leaves the Telugu tab empty.
        assertEquals(0, tab(bookmarks, false).getAdapter().getItemCount());
    }

    /** A second tap on a new star before the row is redrawn takes the mark off again. */
    @Test
    public void secondTapBeforeRedrawUnmarks() throws Exception {
        BibleActivity bible = openBible();
        View star = row(bible, 3).findViewById(R.id.bookmark);
        star.performClick();
        // No looper run happens between the two clicks, so the second must see the pending mark
        // and undo it.
        star.performClick();
        Screens.settle(100);
        assertFalse(row(bible, 3).findViewById(R.id.bookmark).isSelected());
        // Nothing stays stored, so the Telugu tab is empty.
        assertEquals(0, tab(openBookmarks(bible), false).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesTheBookmarkForGoodAndTheReaderReloads() throws Exception {
        BibleActivity bible = openBible();
        row(bible, 2).findViewById(R.id.bookmark).performClick();
        TestServer.waitFor(() -> row(bible, 2).findViewById(R.id.bookmark).isSelected());
        BookmarksActivity bookmarks = openBookmarks(bible);
        // Kept so the result can be handed back to the reader and the screen relaunched later.
        Intent intent = bookmarks.getIntent();
        RecyclerView telugu = tab(bookmarks, false);
        assertEquals("ఆదికాండము 01:02 ఆదికాండము 1:2 వచనము", firstRow(telugu));

        // A long press starts the action mode whose menu holds delete; its button appears only
        // after the bar is laid out, hence the wait.
        telugu.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestServer.waitFor(() -> find(bookmarks.getWindow().getDecorView(), R.id.menu_delete) != null);
        find(bookmarks.getWindow().getDecorView(), R.id.menu_delete).performClick();
        TestServer.waitFor(() -> telugu.getAdapter().getItemCount() == 0);
        bookmarks.finish();
        // RESULT_OK tells the reader that its bookmarks changed.
        assertEquals(Activity.RESULT_OK, shadowOf(bookmarks).getResultCode());

        // Hands the result to the reader by hand; the reader should then reload and show row 2
        // unstarred.
        shadowOf(bible).receiveResult(intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> verses(bible).findViewHolderForAdapterPosition(1) != null
                && !row(bible, 2).findViewById(R.id.bookmark).isSelected());

        // a restart: a new process reads the bookmarks from SQLite again
        freshProcess();
        // With the singleton cleared, the list can only come from the database, which shows that
        // the delete was stored.
        BookmarksActivity restarted = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        assertEquals(0, tab(restarted, false).getAdapter().getItemCount());
    }

    /** The action-mode menu button of the item with the given id. */
    private static View find(View view, int itemId) {
        // Action-mode buttons are ActionMenuItemViews; matching on the menu item id avoids relying
        // on titles or icons.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        // The search is depth-first and returns the first match, or null when the bar is not in
        // the tree yet.
        return null;
    }
}
