/*
 * Shows a Bible chapter as a scrolling list of verses in Telugu or English, chosen from a toolbar
 * spinner, with previous/next chapter buttons and a picker behind the chapter title. On create,
 * DatabaseInitTask initializes the shared BibleRepository in the background, counts the books and
 * loads the current Book, then starts ChapterLoadTask, which reads that chapter's verses and
 * bookmarks and installs a fresh VerseAdapter. Navigation updates the 1-based bookNumber and
 * chapterNumber fields, reloads the Book when needed and starts a new ChapterLoadTask. The adapter
 * reads englishMode, bookmarkMap, verseIndex, currentBook and chapterNumber from the activity each
 * time a row binds. The reading position and language are saved to PreferenceStore in onPause and
 * after each load, and restored on the next launch.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarerex.R;
import com.brarerex.adapters.LanguageSpinnerAdapter;
import com.brarerex.adapters.VerseSelectionListener;
import com.brarerex.bible.BibleRepository;
import com.brarerex.bible.model.Book;
import com.brarerex.bible.model.Chapter;
import com.brarerex.bible.model.Verse;
import com.brarerex.bible.model.VerseBookmark;
import com.brarerex.utils.AppUtils;
import com.brarerex.utils.Logger;
import com.brarerex.utils.PreferenceStore;
import com.brarerex.ui.fragments.VerseSelectionFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BibleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Book numbers in this class are 1-based, so the first book is 1 and the repository index is
     * one less.
     */
    private final int firstBookNumber = 1;
    /**
     * Static, so the language choice is shared by every instance in the process and survives
     * recreation of the activity; false means Telugu.
     */
    private static boolean englishMode = false;
    private int bookNumber = firstBookNumber;
    private int chapterNumber = 1;
    /**
     * Set by DatabaseInitTask; while it is 0, goToNextChapter cannot move past the last chapter of
     * the current book.
     */
    private int bookCount = 0;
    /**
     * 0-based row of the highlighted verse, also used as the scroll target after a chapter loads.
     */
    private int verseIndex = 0;
    private boolean firstLaunch = true;
    private TextView chapterTitleView;
    private ProgressBar progressBar;
    private RecyclerView verseList;
    private BibleRepository bibleDatabase;
    private VerseAdapter verseAdapter;
    /**
     * Keyed by 1-based verse number; replaced from each ChapterLoadTask result and read by
     * bindVerse for the bookmark icon state.
     */
    private HashMap<Integer, VerseBookmark> bookmarkMap;
    private Book currentBook;
    private LinearLayoutManager layoutManager;
    private AppCompatSpinner toolbarSpinner;

    /**
     * Must run after bindViews, because toolbarSpinner only exists once setupToolbar has run;
     * defaults are book 1, chapter 1, verse 0 and spinner position 0.
     */
    private void restoreLastSelection() {
        bookNumber = PreferenceStore.getInt(this, "SP_LAST_SEEN_BOOK_NO", firstBookNumber);
        chapterNumber = PreferenceStore.getInt(this, "SP_LAST_SEEN_CHAPTER_NO", 1);
        verseIndex = PreferenceStore.getInt(this, "SP_LAST_SEEN_VERSE_POS", 0);
        int spinnerpos = PreferenceStore.getInt(this, "SP_LAST_BIBLE_LANGUAGE_POS", 0);
        Logger.debug("restoreLastSelection", "spinnerpos:" + spinnerpos);
        // The spinner listener from setupToolbar derives englishMode from this position; no
        // adapter exists yet, so nothing is rebound at this point.
        toolbarSpinner.setSelection(spinnerpos);
    }

    private void bindViews() {
        chapterTitleView = (TextView) findViewById(R.id.selectedChapterTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        verseList = (RecyclerView) findViewById(R.id.recyclerView);
        // Rows change only in content, not in the list's own size, which lets RecyclerView skip
        // some layout work.
        verseList.setHasFixedSize(true);
        verseList.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(this);
        verseList.setLayoutManager(layoutManager);

        // All three views route to onClick, which switches on the view id.
        chapterTitleView.setOnClickListener(this);
        findViewById(R.id.prevBtn).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.toolbar_spinner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Bible");
        toolbarSpinner.setVisibility(View.VISIBLE);
        toolbarSpinner.setAdapter(new LanguageSpinnerAdapter(BibleActivity.this));
        toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Spinner position 1 is English; every other position is Telugu.
                boolean currEng = (pos == 1) ? true : false;
                // Acts only when the language really changes, so reselecting the same entry
                // neither writes the preference nor rebinds rows.
                if (BibleActivity.englishMode != currEng) {
                    PreferenceStore.putInt(
                            getApplicationContext(),
                            "SP_LAST_BIBLE_LANGUAGE_POS",
                            pos);
                    BibleActivity.englishMode = currEng;
                    // Before the first chapter loads there is no adapter; afterwards, rebinding
                    // every row switches verse text and bookmark state to the new language.
                    if (verseAdapter != null) {
                        verseAdapter.notifyDataSetChanged();
                        updateChapterTitle();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    private void updateChapterTitle() {
        // currentBook must already be loaded; for chapter 5 of a book this gives "Name - 05", and
        // %02d still prints all digits of chapter 119.
        String bookName = englishMode ? currentBook.getNameEnglish() : currentBook.getNameTelugu();
        chapterTitleView.setText(String.format("%s - %02d", bookName, chapterNumber));
    }

    /**
     * Within a book it steps back one chapter; from chapter 1 it moves to the last chapter of the
     * previous book; at book 1 chapter 1 it only resets the highlight.
     */
    private void goToPreviousChapter() {
        verseIndex = 0;
        if (chapterNumber > 1) {
            chapterNumber--;
            loadChapter();
        } else if (bookNumber > 1) {
            bookNumber--;
            // loadBook runs synchronously, so the previous book's chapter count is known before it
            // is read on the next line.
            loadBook();
            // For example, going back from book 3 chapter 1 when book 2 has 13 chapters lands on
            // book 2 chapter 13.
            chapterNumber = currentBook.getChapterCount();
            loadChapter();
        }
    }

    private void goToNextChapter() {
        // currentBook stays null until DatabaseInitTask has loaded it, and getChapterCount below
        // needs it.
        if (currentBook == null) {
            // the book is still loading (DatabaseInitTask)
            return;
        }
        verseIndex = 0;
        if (chapterNumber < currentBook.getChapterCount()) {
            chapterNumber++;
            loadChapter();
        } else if (bookNumber < bookCount) {
            bookNumber++;
            loadBook();
            chapterNumber = 1;
            loadChapter();
        }
    }

    private void loadBook() {
        // The repository takes a 0-based index, so book 1 is fetched as index 0.
        currentBook = bibleDatabase.getBook(bookNumber - 1);
    }

    private void loadChapter() {
        // Each call starts a new task that reads the current bookNumber and chapterNumber and
        // replaces the adapter when done.
        new ChapterLoadTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1009 is the request code used when opening BookmarksActivity, which returns RESULT_OK
        // only after bookmarks were removed; reloading refreshes bookmarkMap and the icons.
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            loadChapter();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectedChapterTitle:
                // show the book / chapter / verse picker
                VerseSelectionFragment fragment = new VerseSelectionFragment();
                Bundle bundle = new Bundle();
                // The picker works with 0-based positions, so book and chapter are shifted down by
                // one; verseIndex is already 0-based.
                bundle.putBoolean("EXTRA_IS_ENGLISH", englishMode);
                bundle.putInt("EXTRA_BOOK_POSITION",
                        (bookNumber - 1));
                bundle.putInt(
                        "EXTRA_CHAPTER_POSITION", 
                        (chapterNumber - 1));
                bundle.putInt("EXTRA_VERSE_POSITION", verseIndex);
                fragment.setArguments(bundle);
                fragment.setVerseSelectionListener(new VerseSelectionListener() {
                    @Override
                    public void onVerseSelected(
                            int bookPosition, 
                            int chapterPosition, 
                            int versePosition) {
                        // Positions from the picker are converted back to 1-based numbers;
                        // loadBook runs before loadChapter so the title and the share text use the
                        // newly picked book.
                        bookNumber = (bookPosition + 1);
                        chapterNumber = (chapterPosition + 1);
                        verseIndex = versePosition;
                        loadBook();
                        loadChapter();
                        updateChapterTitle();
                    }
                });
                // The class's simple name serves as the fragment tag.
                fragment.show(getSupportFragmentManager(), VerseSelectionFragment.class.getSimpleName());
                break;
            case R.id.prevBtn:
                goToPreviousChapter();
                break;
            case R.id.nextBtn:
                goToNextChapter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bible);

        // The repository must exist before bindViews and the tasks, since every load and bookmark
        // save goes through it.
        bibleDatabase = BibleRepository.getInstance(this);
        bindViews();
        restoreLastSelection();
        // Started last, so it loads the book and chapter restored from preferences on the line
        // above.
        new DatabaseInitTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bible, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so home and bookmark taps are reported as handled; other items take the
        // superclass's answer.
        boolean result = true;
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.bookmark) {
            Intent bookmarksIntent = new Intent(this, BookmarksActivity.class);
            // Passing the current language lets the bookmarks screen open on the matching tab.
            bookmarksIntent.putExtra(
                    "EXTRA_IS_ENGLISH_SHOWING", 
                    englishMode);
            startActivityForResult(
                    bookmarksIntent, 
                    1009);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        PreferenceStore.putInt(this, "SP_LAST_SEEN_BOOK_NO", bookNumber);
        PreferenceStore.putInt(this, "SP_LAST_SEEN_CHAPTER_NO", chapterNumber);
        // The first visible row, not the highlighted one, is saved, so the next launch scrolls to
        // the top row that was on screen.
        PreferenceStore.putInt(this, "SP_LAST_SEEN_VERSE_POS", layoutManager.findFirstVisibleItemPosition());
        Logger.debug("pause", "toolbarSpinner.getSelectedItemPosition()"
                + toolbarSpinner.getSelectedItemPosition());
        // The spinner position is saved again here as well as in the spinner listener.
        PreferenceStore.putInt(this, "SP_LAST_BIBLE_LANGUAGE_POS",
                toolbarSpinner.getSelectedItemPosition());
        super.onPause();
    }

    private class ChapterLoadTask extends AsyncTask<Void, Void, Chapter> {

        /**
         * Filled on the background thread and handed to the UI thread in onChapterLoaded.
         */
        private HashMap<Integer, VerseBookmark> loadedBookmarks;

        /**
         * Runs off the UI thread; bookmarks are read before the chapter, and any exception leaves
         * the chapter null, which onChapterLoaded reports with a toast.
         */
        protected Chapter loadInBackground(Void... params) {
            Chapter chapter = null;
            try {
                loadedBookmarks = bibleDatabase
                        .getBookmarks(bookNumber, chapterNumber);
                chapter = bibleDatabase.getChapter(bookNumber, chapterNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return chapter;
        }

        protected void onChapterLoaded(Chapter chapter) {
            super.onPostExecute(chapter);
            // Hides the progress bar shown by DatabaseInitTask.onPreExecute.
            progressBar.setVisibility(View.GONE);
            if (chapter != null) {
                updateChapterTitle();
                if (loadedBookmarks != null) {
                    // The activity keeps a copy of the map, and the task's own map is then cleared
                    // and dropped.
                    bookmarkMap = (HashMap<Integer, VerseBookmark>
                            ) loadedBookmarks.clone();
                    loadedBookmarks.clear();
                    loadedBookmarks = null;
                }

                // Book and chapter are saved as soon as a load succeeds, not only in onPause.
                PreferenceStore.putInt(
                        BibleActivity.this, 
                        "SP_LAST_SEEN_BOOK_NO", 
                        bookNumber);

                PreferenceStore.putInt(
                        BibleActivity.this, 
                        "SP_LAST_SEEN_CHAPTER_NO",
                        chapterNumber);

                // A new adapter per chapter; scrolling goes to verseIndex, which is 0 after
                // prev/next and the picked verse after the picker.
                verseAdapter = new VerseAdapter(chapter.getVerses());
                verseList.setAdapter(verseAdapter);
                verseList.scrollToPosition(verseIndex);
            } else {
                Toast.makeText(getBaseContext(),
                        "Unable to load chapter", Toast.LENGTH_LONG
                ).show();
            }
        }

        @Override
        protected Chapter doInBackground(Void... params) {
            return loadInBackground(params);
        }
        @Override
        protected void onPostExecute(Chapter result) {
            onChapterLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * initInBackground fills bookCount and currentBook off the UI thread, and only then does
     * onInitDone start the first chapter load, so ChapterLoadTask never runs against an
     * uninitialized repository from this path.
     */
    private class DatabaseInitTask extends AsyncTask<Void, Void, Void> {

        protected Void initInBackground(Void... params) {
            bibleDatabase.initialize();
            bookCount = bibleDatabase.getBookCount();
            loadBook();
            return null;
        }

        protected void onInitDone(Void result) {
            super.onPostExecute(result);
            loadChapter();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return initInBackground(params);
        }
        @Override
        protected void onPostExecute(Void result) {
            onInitDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before initialization starts and hidden when the first chapter load finishes.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the verses of one chapter; all other state it shows comes from the enclosing
     * activity's fields at bind time.
     */
    private class VerseAdapter extends RecyclerView.Adapter
            < BibleActivity.VerseViewHolder> {

        private ArrayList<Verse> verses;

        public VerseAdapter(ArrayList<Verse> verses) {
            this.verses = verses;
        }

        // refresh both the previously and the newly highlighted rows
        private void selectVerse(int position) {
            // For example, with verseIndex 2 and a tap on row 5, rows 2 and 5 are both rebound, so
            // the old row loses the highlight and the new one gains it.
            int previousIndex = verseIndex;
            verseIndex = position;
            notifyItemChanged(previousIndex);
            notifyItemChanged(verseIndex);
        }

        @Override
        public int getItemCount() {
            // A null verse list shows as an empty chapter.
            return (verses == null) ? 0 : verses.size();
        }

        @Override
        public BibleActivity.VerseViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
            return createVerseViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BibleActivity.VerseViewHolder holder,
                              int position) {
            bindVerse(holder, position);
        }


        public void bindVerse(final VerseViewHolder holder,
                                               final int position) {

            // bookmarkMap is keyed by 1-based verse number, so row 0 looks up verse 1.
            final VerseBookmark existing = bookmarkMap.get((position + 1));

            // Row 4 reads "    5. " followed by the verse in the current language.
            StringBuffer verseBuffer = new StringBuffer()
                    .append("    ")
                    .append(String.valueOf(position + 1))
                    .append(". ")
                    .append(englishMode ?
                            getVerse(position).getVerseEnglish()
                            : getVerse(position).getVerseTelugu());

            holder.verseText.setText(verseBuffer.toString());

            // A verse has separate Telugu and English bookmark flags, and the icon shows the flag
            // for the language on screen.
            if (existing != null) {
                if (!englishMode) {
                    holder.bookmarkButton.setSelected(existing
                            .isTeluguBookmarked());
                } else {
                    holder.bookmarkButton.setSelected(existing
                            .isEnglishBookmarked());
                }
            } else {
                holder.bookmarkButton.setSelected(false);
            }

            // Only the row at verseIndex is drawn in the accent color with white text; every other
            // row is reset, since holders are reused.
            if (verseIndex == position) {
                holder.rowLayout
                        .setBackgroundColor(ContextCompat
                                .getColor(BibleActivity.this, R.color.colorAccent));
                holder.verseText
                        .setTextColor(ContextCompat
                                .getColor(BibleActivity.this, R.color.white));
            } else {
                holder.rowLayout
                        .setBackgroundColor(ContextCompat
                                .getColor(BibleActivity.this, android.R.color.white));
                holder.verseText
                        .setTextColor(ContextCompat
                                .getColor(BibleActivity.this, R.color.black));
            }

            // Listeners are set again on every bind because holders are recycled, so each one
            // captures this bind's position.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectVerse(position);

                }
            });

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the verse, a blank line, then the book name with
                    // chapter:verse, e.g. chapter 3 row 15 gives "Name 3:16", then a link line.
                    StringBuffer shareBuffer = new StringBuffer()
                            .append(englishMode ?
                                    getVerse(position).getVerseEnglish()
                                    :
                                    getVerse(position).getVerseTelugu())
                            .append("\n\n")
                            .append(englishMode ?
                                    currentBook.getNameEnglish()
                                    : currentBook.getNameTelugu())
                            .append(" " + chapterNumber +
                                    ":" + (position + 1))
                            .append("\n").append("https://share.example/app");

                    AppUtils.shareText(BibleActivity.this, shareBuffer.toString());

                }
            });

            holder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
                // kept across clicks of this row until it is rebound
                VerseBookmark bookmark = existing;

                @Override
                public void onClick(View v) {
                    // An existing bookmark has only the current language's flag flipped; a new one
                    // is created for this book, chapter and 1-based verse with that language's
                    // flag set.
                    if (bookmark != null) {
                        if (!englishMode) {
                            bookmark.setTeluguBookmarked(
                                    bookmark.isTeluguBookmarked() ?
                                            false : true);
                        } else {
                            bookmark.setEnglishBookmarked(
                                    bookmark.isEnglishBookmarked() ?
                                            false : true);
                        }
                    } else {
                        bookmark = new VerseBookmark();
                        bookmark.setBookNumber(bookNumber);
                        bookmark.setChapterId(chapterNumber);
                        bookmark.setVerseNo(position + 1);
                        if (!englishMode) {
                            bookmark.setTeluguBookmarked(true);
                        } else {
                            bookmark.setEnglishBookmarked(true);
                        }
                    }
                    // The map and the row are updated only when the repository reports a
                    // successful save.
                    if (bibleDatabase.saveBookmark(bookmark)) {
                        // Stored under the verse number, matching the lookup key used in
                        // bindVerse.
                        bookmarkMap.put(bookmark.getVerseNo(), bookmark);
                        notifyItemChanged(position);
                    }
                }
            });

        }

        public BibleActivity.VerseViewHolder
        createVerseViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed for layout parameters, but the row is not attached, since
            // RecyclerView attaches it itself.
            View rowView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bible_verse_item, parent, false);
            return new BibleActivity.VerseViewHolder(rowView);
        }

        public Verse getVerse(int position) {
            return verses.get(position);
        }


    }

    /**
     * Looks up the row's views once per holder so binding does not repeat the findViewById calls.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder {
        public View rowLayout;
        public ImageView shareButton;
        public ImageView bookmarkButton;
        public TextView verseText;

        public VerseViewHolder(View rowView) {
            super(rowView);
            rowLayout = rowView.findViewById(R.id.layout);
            shareButton = (ImageView) rowView.findViewById(R.id.share);
            bookmarkButton = (ImageView) rowView.findViewById(R.id.bookmark);
            verseText = (TextView) rowView.findViewById(R.id.textView);
        }
    }
}
