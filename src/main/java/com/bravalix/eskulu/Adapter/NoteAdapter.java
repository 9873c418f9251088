/*
 * Shows a subject's Note objects as note_item rows labelled with each note's name. Holders take
 * the listener at creation, so it must be set before rows are created, and any later setter call
 * does not reach holders that already exist. Tapping a row gives its current adapter position to
 * editClick, which the caller uses to pick the note, and with it the URL, from its own list.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Note;
import com.bravalix.eskulu.R;

import java.util.List;

/**
 * Lists a subject's notes by file name; a tap on a row reports its position.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.CustomViewHolder> {
    private NoteAdapter.onItemClickListener mListener;
    /**
     * The caller's list itself, not a copy, so a reported position indexes the same data the
     * caller holds.
     */
    List<Note> notes;
    Context context;


    public void setOnItemClickListener(NoteAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public NoteAdapter(List<Note> notes, Context context) {
        this.notes = notes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public NoteAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(NoteAdapter.CustomViewHolder holder, int position) {
        holder.textViewName.setText(notes.get(position).getNoteName());
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every row; its resource id serves as the view type inflated in
        // onCreateViewHolder.
        return R.layout.note_item;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;

        public CustomViewHolder(View itemView, final NoteAdapter.onItemClickListener listener) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition is NO_POSITION for a row being removed or awaiting
                    // layout, and such taps are skipped.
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
