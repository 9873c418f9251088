/*
 * Shows a subject's Paper objects in paper_item rows that carry the paper's name and two buttons.
 * The row itself has no click handler; only the question-paper button and the answer-paper button
 * report taps, each to its own listener method with the row's current adapter position. The caller
 * picks the paper from its own list and then uses the matching URL. As in the other adapters, the
 * listener is read when a holder is created, so it must be set before rows appear.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Paper;
import com.bravalix.eskulu.R;

import java.util.List;

/**
 * Lists a subject's past papers; each row has one tap target for the question paper and one for
 * the answer paper.
 */
public class PaperAdapter extends RecyclerView.Adapter<PaperAdapter.CustomViewHolder> {
    private PaperAdapter.onItemClickListener mListener;
    /**
     * Held by reference; the positions passed to both click methods index this list.
     */
    List<Paper> papers;
    Context context;


    public void setOnItemClickListener(PaperAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public PaperAdapter(List<Paper> papers, Context context) {
        this.papers = papers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    @Override
    public PaperAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PaperAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(PaperAdapter.CustomViewHolder holder, int position) {
        holder.textViewName.setText(papers.get(position).getPaperName());
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id is the only view type, inflated directly by onCreateViewHolder.
        return R.layout.paper_item;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        Button buttonQuestionPaper, buttonAnswerPaper;

        public CustomViewHolder(View itemView, final PaperAdapter.onItemClickListener listener) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);
            buttonQuestionPaper = itemView.findViewById(R.id.buttonQuestionPaper);
            buttonAnswerPaper = itemView.findViewById(R.id.buttonAnswerPaper);

            // Both buttons read getAdapterPosition at tap time instead of a bound index, so
            // positions stay correct after rows move.
            buttonQuestionPaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A tap during removal or before relayout has no position and is dropped, and
                    // so is any tap made while no listener was set.
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.QuestionPaperClick(position);
                    }
                }
            });
            buttonAnswerPaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.AnswerPaperClick(position);
                    }
                }
            });
        }
    }

    /**
     * Two callbacks, one for each button, so the caller can tell which of the paper's two files
     * was asked for.
     */
    public interface onItemClickListener {
        void QuestionPaperClick(int position);

        void AnswerPaperClick(int position);
    }
}
