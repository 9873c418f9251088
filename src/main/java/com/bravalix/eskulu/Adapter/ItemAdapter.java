/*
 * Feeds a RecyclerView from a caller-owned list of Item objects and shows each item's name in a
 * list_item row. Each holder receives the click listener when it is created, so
 * setOnItemClickListener has to be called before rows are first laid out for taps to reach it. A
 * tap reads the holder's current adapter position and passes it to editClick, and the caller
 * indexes its own list with it.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Item;
import com.bravalix.eskulu.R;

import java.util.List;

/**
 * Lists named items (tops, grades, subjects or quizzes); a tap on a row reports its position.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
    private ItemAdapter.onItemClickListener mListener;
    /**
     * Held by reference, not copied, so the caller's list and the positions reported on tap always
     * refer to the same entries.
     */
    List<Item> items;
    Context context;


    public void setOnItemClickListener(ItemAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public ItemAdapter(List<Item> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource returned by getItemViewType, so it is inflated directly.
        return new ItemAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(ItemAdapter.CustomViewHolder holder, int position) {
        holder.textViewItemName.setText(items.get(position).getItemName());
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id as the view type gives every row one type and lets
        // onCreateViewHolder inflate it without a lookup.
        return R.layout.list_item;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewItemName;

        public CustomViewHolder(View itemView, final ItemAdapter.onItemClickListener listener) {
            super(itemView);
            textViewItemName = itemView.findViewById(R.id.textViewItemName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the holder is being removed or the data changed
                    // before the next layout, so such taps are dropped.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.editClick(position);
                    }
                }
            });
        }
    }

    public interface onItemClickListener {
        void editClick(int position);
    }
}
