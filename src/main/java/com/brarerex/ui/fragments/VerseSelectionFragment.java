/*
 * Shows a dialog of three linked lists for picking a book, a chapter and a verse, and reports the
 * three chosen positions to a listener. onCreateView reads the starting language and positions
 * from the arguments. onViewCreated loads the books, fills the book list with English or Telugu
 * names and builds the chapter and verse lists from the current positions. Choosing a book resets
 * chapter and verse to 0 and rebuilds the chapter list, which in turn rebuilds the verse list.
 * Choosing a verse reports the selection and closes the dialog.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.adapters.ChoiceListAdapter;
import com.brarerex.adapters.OnItemSelectedListener;
import com.brarerex.adapters.VerseSelectionListener;
import com.brarerex.bible.BibleRepository;
import com.brarerex.bible.model.Book;

import java.util.ArrayList;

public class VerseSelectionFragment extends DialogFragment {
    /**
     * Picks both the book names and the column headings; read from the arguments.
     */
    private boolean isEnglish = false;
    /**
     * Index into books, into the chosen book's chapters and into that chapter's verses; each must
     * stay within the range of the list it indexes.
     */
    private int bookPosition = 0;
    private int chapterPosition = 0;
    private int versePosition = 0;

    private RecyclerView bookRecyclerView;
    private RecyclerView chapterRecyclerView;
    private RecyclerView verseRecyclerView;
    private TextView bookNameTextView;
    private TextView chapterTextView;
    private TextView verseTextView;
    private ArrayList<Book> books;
    private VerseSelectionListener listener;

    /**
     * The headings follow the same language flag as the book names.
     */
    private void updateLabels() {
        if (isEnglish) {
            bookNameTextView.setText(R.string.book_name);
            chapterTextView.setText(R.string.chapter);
            verseTextView.setText(R.string.verse);
        } else {
            bookNameTextView.setText(R.string.book_telugu);
            chapterTextView.setText(R.string.chapter_telugu);
            verseTextView.setText(R.string.verse_telugu);
        }
    }

    private void setupChapterList() {
        // The adapter gets the current chapter position as its initial choice, and the list is
        // then scrolled to it.
        chapterRecyclerView.setAdapter(new ChoiceListAdapter(books.get(bookPosition).getChapters(), chapterPosition, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                chapterPosition = position;
                // A verse of the previous chapter may not exist in this one.
                versePosition = 0;
                setupVerseList();
            }
        }));
        chapterRecyclerView.scrollToPosition(chapterPosition);
        // Rebuilding the chapters always rebuilds the verses too, because the verse list depends
        // on both book and chapter.
        setupVerseList();
    }

    private void setupVerseList() {
        verseRecyclerView.setAdapter(new ChoiceListAdapter(books.get(bookPosition).getVerses(chapterPosition), versePosition, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                versePosition = position;

                // Without a listener the dialog still closes, but the choice is not reported.
                if (listener != null) {
                    listener.onVerseSelected(bookPosition, chapterPosition, versePosition);
                }

                VerseSelectionFragment.this.dismiss();
            }
        }));
        verseRecyclerView.scrollToPosition(versePosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Positions are read here, before onViewCreated builds the lists from them.
        isEnglish = getArguments().getBoolean("EXTRA_IS_ENGLISH");
        // Missing keys read as false and 0, so the dialog then opens at the first book, chapter
        // and verse with Telugu labels.
        bookPosition = getArguments().getInt("EXTRA_BOOK_POSITION");
        chapterPosition = getArguments().getInt("EXTRA_CHAPTER_POSITION");
        versePosition = getArguments().getInt("EXTRA_VERSE_POSITION");

        return inflater.inflate(R.layout.fragment_verse_selection, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // books is loaded before any list is built; every setup method reads from it.
        books = BibleRepository.getInstance(getContext()).getBooks();

        bookNameTextView = (TextView) view.findViewById(R.id.bookNameTV);
        chapterTextView = (TextView) view.findViewById(R.id.chapterTV);
        verseTextView = (TextView) view.findViewById(R.id.verseTV);

        bookRecyclerView = (RecyclerView) view.findViewById(R.id.bookRecyclerView);
        chapterRecyclerView = (RecyclerView) view.findViewById(R.id.chapterRecyclerView);
        verseRecyclerView = (RecyclerView) view.findViewById(R.id.verseRecyclerView);

        bookRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        chapterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        verseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ArrayList<String> bookNames = new ArrayList<>();
        if (isEnglish) {
            for (Book book : books) {
                bookNames.add(book.getNameEnglish());
            }
        } else {
            for (Book book : books) {
                bookNames.add(book.getNameTelugu());
            }
        }

        bookRecyclerView.setAdapter(new ChoiceListAdapter(bookNames, bookPosition, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                bookPosition = position;
                // A new book may have fewer chapters and verses, so both go back to the first
                // entry.
                versePosition = 0;
                chapterPosition = 0;

                setupChapterList();
            }
        }));

        bookRecyclerView.scrollToPosition(bookPosition);

        updateLabels();
        // Builds the chapter list and, through it, the verse list for the starting positions.
        setupChapterList();
    }

    public void setVerseSelectionListener(VerseSelectionListener listener) {
        // Should be set before the user picks a verse, because it is read only at that moment.
        this.listener = listener;
    }
}
