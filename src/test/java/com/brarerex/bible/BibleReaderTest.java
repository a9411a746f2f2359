/*
 * Exercises the Bible reader through its UI. Each test resets the static repository singleton and
 * the static language flag, opens the reader, and then waits on the main looper until the expected
 * verse text appears before asserting on titles, verse counts, navigation, the verse picker and
 * sharing. The static helpers here are reused by BibleRepositoryTest and BookmarksTest, so
 * changing their waits or row lookups affects those tests too.
 */
package com.brarerex.bible;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.Screens;
import com.brarerex.TestServer;
import com.brarerex.ui.BibleActivity;
import com.brarerex.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bible reader, opened from MainActivity's menu: read, language, navigation, picker, share. */
@RunWith(RobolectricTestRunner.class)
public class BibleReaderTest {

    private BibleActivity bible;

    /** A fresh process: no repository nor language left over from another test. */
    static void freshProcess() {
        // Robolectric runs every test in one JVM, so without this reset a loaded repository and
        // the English choice would carry into the next test.
        ReflectionHelpers.setStaticField(BibleRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(BibleActivity.class, "englishMode", false);
    }

    @Before
    public void setUp() {
        freshProcess();
    }

    static BibleActivity openBible() throws Exception {
        // Reaches the reader the way a user does, through MainActivity's menu item. Screens.next
        // then checks that the started intent targets BibleActivity before building it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.bible));
        BibleActivity bible = Screens.next(main, BibleActivity.class);
        // Loading is asynchronous; returning only once Genesis 1:1 shows means callers always
        // start from a loaded first chapter.
        waitForVerse(bible, 1, "ఆదికాండము 1:1 వచనము");
        return bible;
    }

    static RecyclerView verses(BibleActivity bible) {
        return (RecyclerView) bible.findViewById(R.id.recyclerView);
    }

    static View row(BibleActivity bible, int verse) {
        // Adapter positions are zero-based, so verse 3 is position 2. The holder is null until the
        // row is bound, so callers must wait first, as waitForVerse does.
        return verses(bible).findViewHolderForAdapterPosition(verse - 1).itemView;
    }

    static String title(BibleActivity bible) {
        return ((TextView) bible.findViewById(R.id.selectedChapterTitle)).getText().toString();
    }

    /** Waits until the list shows the verse with the given text. */
    static void waitForVerse(final BibleActivity bible, final int verse, final String text) throws Exception {
        TestServer.waitFor(() -> {
            RecyclerView.ViewHolder holder = verses(bible).findViewHolderForAdapterPosition(verse - 1);
            // A row reads four spaces, the verse number, a dot, a space and the text; verse 1
            // becomes "    1. " followed by its text.
            return holder != null && Screens.text(holder.itemView, R.id.textView).equals("    " + verse + ". " + text);
        });
    }

    @Test
    public void readsInTeluguThenEnglish() throws Exception {
        bible = openBible();
        assertEquals("ఆదికాండము - 01", title(bible));
        // The stub data holds three verses for Genesis 1.
        assertEquals(3, verses(bible).getAdapter().getItemCount());

        chooseEnglish(bible);
        assertEquals("Genesis - 01", title(bible));
    }

    /** Picks the spinner row labelled English, as the user does. */
    static void chooseEnglish(BibleActivity bible) throws Exception {
        AppCompatSpinner spinner = (AppCompatSpinner) bible.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches on the label rather than a fixed index, so the test does not depend on the
            // spinner's order.
            if ("English".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        waitForVerse(bible, 1, "In the beginning God created the heaven and the earth.");
    }

    @Test
    public void nextAndPreviousCrossTheBookBoundary() throws Exception {
        bible = openBible();
        View next = bible.findViewById(R.id.nextBtn);
        View prev = bible.findViewById(R.id.prevBtn);
        next.performClick();
        waitForVerse(bible, 1, "ఆదికాండము 2:1 వచనము");
        // Genesis has two chapters in this data, so the second Next crosses into Exodus 1. Prev
        // from there returns to Genesis 2, not Genesis 1.
        next.performClick();
        waitForVerse(bible, 1, "నిర్గమకాండము 1:1 వచనము");
        assertEquals("నిర్గమకాండము - 01", title(bible));
        prev.performClick();
        waitForVerse(bible, 1, "ఆదికాండము 2:1 వచనము");
        assertEquals("ఆదికాండము - 02", title(bible));
    }

    /** Next tapped while the books are still loading does nothing; the first chapter then shows. */
    @Test
    public void nextWhileLoadingIsIgnored() throws Exception {
        List<Runnable> loading = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the books are still loading when Next is
        // tapped.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        bible = Robolectric.buildActivity(BibleActivity.class).setup().get();
        bible.findViewById(R.id.nextBtn).performClick();
        // Restores the real executor before replaying the queued tasks, so they and any tasks they
        // start run normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loading.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitForVerse(bible, 1, "ఆదికాండము 1:1 వచనము");
        // Seeing chapter 01 rather than 02 shows that the early tap was dropped.
        assertEquals("ఆదికాండము - 01", title(bible));
    }

    @Test
    public void pickerMovesToTheChosenVerse() throws Exception {
        bible = openBible();
        bible.findViewById(R.id.selectedChapterTitle).performClick();
        // The picker is added by a fragment transaction that runs later, hence the wait for its
        // tag.
        TestServer.waitFor(() -> bible.getSupportFragmentManager().findFragmentByTag("VerseSelectionFragment") != null);
        final DialogFragment picker = (DialogFragment) bible.getSupportFragmentManager().findFragmentByTag("VerseSelectionFragment");
        final View dialog = picker.getDialog().getWindow().getDecorView();
        // Exodus, chapter 2, verse 2
        tap(dialog, R.id.bookRecyclerView, 1);
        tap(dialog, R.id.chapterRecyclerView, 1);
        tap(dialog, R.id.verseRecyclerView, 1);
        // Position 1 in the verse list is verse 2, matching the choice made above.
        waitForVerse(bible, 2, "నిర్గమకాండము 2:2 వచనము");
        assertEquals("నిర్గమకాండము - 02", title(bible));
        // Choosing a verse dismisses the picker.
        assertNull(bible.getSupportFragmentManager().findFragmentByTag("VerseSelectionFragment"));
    }

    private static void tap(final View dialog, final int listId, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) dialog.findViewById(listId);
        // Each list fills only after the previous choice, so the row at that position must be
        // bound before it can be clicked.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void shareSendsTheVerseText() throws Exception {
        bible = openBible();
        row(bible, 2).findViewById(R.id.share).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the text.
        Intent chooser = shadowOf(bible).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the verse's text, a blank line, and then the book name with
        // chapter:verse.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("ఆదికాండము 1:2 వచనము\n\nఆదికాండము 1:2"));
    }
}
