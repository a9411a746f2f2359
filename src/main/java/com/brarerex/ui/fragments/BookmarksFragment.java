/*
 * Lists Bible verse bookmarks for one language in a RecyclerView, and lets the user select and
 * delete them through a toolbar action mode. newInstance puts the language flag in the arguments
 * and sets the listener directly. onViewCreated reads the flag and starts LoadBookmarksTask, which
 * queries BibleRepository off the UI thread and attaches the adapter. A long press starts
 * selection, tracked by position in selectedItems, which the adapter, the action-mode callback and
 * DeleteBookmarksTask all share. Deletion removes rows from the database in the background, then
 * from the list on the UI thread, reports the count to the listener and ends the action mode.
 */
package com.brarerex.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.bible.BibleRepository;
import com.brarerex.bible.model.BibleBookmarkVerseItem;
import com.brarerex.bible.model.Book;
import com.brarerex.ui.BookmarksActivity;
import com.brarerex.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookmarksFragment extends Fragment {

    private RecyclerView recyclerView;
    private View emptyView;
    private ProgressBar progressBar;
    private BookmarksAdapter adapter;
    private boolean english;
    /**
     * The adapter's backing list; it stays null until LoadBookmarksTask finishes, a case
     * getItemCount handles.
     */
    private List<BibleBookmarkVerseItem> bookmarks;
    private BookmarksRemovedListener listener;
    /**
     * Keys are adapter positions, each mapped to true. Deselected keys are deleted rather than set
     * false, so size() is the number of selected rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private BibleRepository bookmarkDb;
    /**
     * Non-null while the selection toolbar is shown; set in toggleSelection and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // The deletion runs in the background, and the mode is finished in the task's
                    // onPostExecute.
                    new DeleteBookmarksTask().execute();
                    break;
                case R.id.menu_select_all:
                    try {
                        // Select-all works as a toggle: when every row is already selected, it
                        // clears the selection and closes the mode.
                        if (selectedItems.size() == bookmarks.size()) {
                            adapter.clearSelection();
                            actionMode.finish();
                        } else {
                            adapter.selectAll();
                        }
                    } catch (Exception e) {
                        // selection is left unchanged on failure
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_bookmarks_actionmode, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode closes, including the finish() calls in this class, so the
            // selection is cleared and the rows redrawn each time.
            actionMode = null;
            adapter.clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };

    /**
     * The language flag goes into the arguments bundle, but the listener is only held in a field.
     */
    public static BookmarksFragment newInstance(boolean english, BookmarksRemovedListener listener) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_LANGUAGE", english);
        fragment.setArguments(extras);
        fragment.setRemovedListener(listener);
        return fragment;
    }

    /**
     * true shows the empty-state view in place of the list.
     */
    private void toggleEmptyView(boolean toggle) {
        if (toggle) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        emptyView = rootView.findViewById(R.id.emptyBookmarkTV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        // The repository is fetched on each view creation, before the load task that queries it
        // can start.
        bookmarkDb = BibleRepository.getInstance(getContext());
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuVisibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without the argument, english keeps its default of false.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("EXTRA_LANGUAGE"))
                english = extras.getBoolean("EXTRA_LANGUAGE");
        }
        new LoadBookmarksTask().execute();
    }

    public void setRemovedListener(BookmarksRemovedListener listener) {
        this.listener = listener;
    }

    private class LoadBookmarksTask extends AsyncTask<Void, Void, List<BibleBookmarkVerseItem>> {

        @Override
        protected List<BibleBookmarkVerseItem> doInBackground(Void... params) {
            return bookmarkDb.getBookmarks(english);
        }

        @Override
        protected void onPostExecute(List<BibleBookmarkVerseItem> items) {
            super.onPostExecute(items);
            // A new adapter is attached after each load; a null result leaves getItemCount at 0
            // and shows the empty view.
            progressBar.setVisibility(View.GONE);
            bookmarks = items;
            adapter = new BookmarksAdapter();
            recyclerView.setAdapter(adapter);
            toggleEmptyView((items == null || items.size() == 0));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class DeleteBookmarksTask extends AsyncTask<Void, Void, Void> {

        private List<Integer> selectedPositions;

        @Override
        protected Void doInBackground(Void... params) {
            // Positions come from the SparseBooleanArray keys, which are in ascending order;
            // onPostExecute relies on that order.
            selectedPositions = adapter.getSelectedPositions();
            long[] ids = new long[selectedPositions.size()];
            // ids[i] always matches selectedPositions[i], so the loop direction does not change
            // the array; positions [1, 4] give the ids of the bookmarks at 1 and 4.
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int selectedIndex = selectedPositions.get(i);
                BibleBookmarkVerseItem item = bookmarks.get(selectedIndex);
                ids[i] = item.getBookmarkId();
            }
            // The database rows go first; the in-memory list is changed only afterwards, on the UI
            // thread.
            bookmarkDb.deleteBookmarks(ids, english);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // remove from the highest position down so earlier indices stay valid
            for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                int index = selectedPositions.get(i);
                // For positions [1, 4], removing 1 first would shift the item at 4 down to 3, and
                // the second call would then remove the wrong row.
                adapter.removeBookmark(index);
                adapter.notifyItemRemoved(index);
            }
            if (listener != null) {
                // Reports how many rows this delete removed.
                listener.onBookmarksRemoved(selectedPositions.size());
            }
            toggleEmptyView((adapter.getItemCount() == 0));
            // Finishing the mode triggers onDestroyActionMode, which clears selectedItems now that
            // the positions are stale.
            actionMode.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class BookmarksAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookmarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boomark_verse, parent, false));
        }

        @Override
        public void onBindViewHolder(final BookmarkViewHolder holder, final int position) {
            Logger.debug("BookmarksAdapter", "onBindViewHolder:" + position);
            BibleBookmarkVerseItem item = bookmarks.get(position);
            Logger.debug("BookmarksAdapter", item.toString());
            // The repository is queried with one less than the item's book number.
            Book book = bookmarkDb.getBook(item.getBookNumber() - 1);
            StringBuffer titleBuffer = new StringBuffer();
            StringBuffer descBuffer = new StringBuffer();
            if (english) {
                titleBuffer.append(book.getNameEnglish());
                descBuffer.append(item.getVerseEnglish());
            } else {
                titleBuffer.append(book.getNameTelugu());
                descBuffer.append(item.getVerseTelugu());
            }
            // Book name, then chapter and verse padded to two digits; Locale.ENGLISH keeps the
            // digits ASCII. Chapter 3, verse 16 shows as "03:16".
            titleBuffer.append(" ").append(String.format(Locale.ENGLISH, "%02d", item.getChapterId())).append(":").append(String.format(Locale.ENGLISH, "%02d", item.getVerseNo()));
            holder.titleText.setText(titleBuffer.toString());
            holder.verseText.setText(descBuffer.toString());
            // The selected state drives the row's selected look, and it is reapplied on each
            // rebind.
            holder.itemView.setSelected(selectedItems.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain click toggles a row only once selection mode is active; with nothing
                    // selected it does nothing.
                    if (selectedItems.size() > 0) {
                        toggleSelection(position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleSelection(position);
                    // Consumed, so the same press does not also fire the click, which would
                    // toggle the row back.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports 0 until the load finishes, so binding never reads a null list.
            return bookmarks == null ? 0 : bookmarks.size();
        }

        public void clearSelection() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Copies the selected keys in ascending order.
         */
        public List<Integer> getSelectedPositions() {
            List<Integer> selectedPositions = new ArrayList<Integer>(selectedItems.size());
            for (int i = 0; i < selectedItems.size(); i++)
                selectedPositions.add(selectedItems.keyAt(i));
            return selectedPositions;
        }

        /**
         * An out-of-range position or a null list leaves the list unchanged and returns false.
         */
        public boolean removeBookmark(int position) {
            if (position > -1 && bookmarks != null && bookmarks.size() > position) {
                bookmarks.remove(position);
                return true;
            }
            return false;
        }

        /**
         * Marks every position, including rows already selected, then updates the title to the
         * full count.
         */
        public void selectAll() {
            for (int i = 0; i < bookmarks.size(); i++) {
                selectedItems.put(i, true);
            }
            if (actionMode != null)
                actionMode.setTitle(selectedItems.size() + " Selected");
            notifyDataSetChanged();
        }

        /**
         * Clearing the last selected row finishes the mode. Selecting the first row starts the
         * mode on BookmarksActivity's toolbar, so the host must be that activity. Selecting rows 2
         * and then 5 leaves the title "2 Selected".
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
                if (selectedItems.size() == 0)
                    actionMode.finish();
            } else {
                if (selectedItems.size() == 0) {
                    actionMode = ((BookmarksActivity) getActivity()).getToolbar().startActionMode(actionModeCallback);
                }
                selectedItems.put(position, true);
            }

            if (actionMode != null)
                actionMode.setTitle(selectedItems.size() + " Selected");

            // Only the toggled row is rebound, not the whole list.
            notifyItemChanged(position);
        }

    }

    public class BookmarkViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView verseText;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.titleTV);
            verseText = (TextView) itemView.findViewById(R.id.verseTV);
        }

    }

    /**
     * Receives the number of rows removed by one delete action.
     */
    public interface BookmarksRemovedListener {
        public void onBookmarksRemoved(int removedCount);
    }

}
