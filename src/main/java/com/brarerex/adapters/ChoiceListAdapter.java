/*
 * Shows a list of strings as tappable rows, painting the row at selectedPosition in the accent
 * color with white text and every other row white with black text. A tap moves selectedPosition to
 * the tapped row, rebinds only the old and new rows so their colors swap, then reports the
 * position to the listener. The list and the selection live only in this adapter; the listener may
 * be null.
 */
package com.brarerex.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarerex.R;

import java.util.List;

/**
 * A list of strings with one position highlighted. A tap highlights that row and reports its
 * position to the listener.
 */
public class ChoiceListAdapter extends RecyclerView.Adapter<ChoiceListAdapter.ChoiceViewHolder> {

    private List<String> items;
    /**
     * Index of the highlighted row; a value outside 0 to size-1, such as -1, highlights no row
     * until the first tap.
     */
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public ChoiceListAdapter(List<String> items, int selectedPosition, OnItemSelectedListener listener) {
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        // Both branches set both colors because holders are recycled: a holder that last showed
        // the highlighted row keeps the accent background unless this bind resets it.
        if (position == selectedPosition) {
            holder.textView.setBackgroundColor(ContextCompat.getColor(holder.textView.getContext(), R.color.colorAccent));
            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.white));
        } else {
            holder.textView.setBackgroundColor(ContextCompat.getColor(holder.textView.getContext(), android.R.color.white));
            holder.textView.setTextColor(ContextCompat.getColor(holder.textView.getContext(), R.color.black));
        }
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old index is kept so that row is rebound without highlight; moving from row
                // 2 to row 5 rebinds rows 2 and 5, not the whole list.
                int previousPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return (items == null) ? 0 : items.size();
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            // The root of item_choice is cast straight to TextView, so that layout's root has to
            // be a TextView.
            textView = (TextView) itemView;
        }
    }
}
