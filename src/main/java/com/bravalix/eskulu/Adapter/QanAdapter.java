/*
 * Shows a list of Question records as RecyclerView rows, each with a title, description, date and
 * time, a grade-and-subject line and a coloured answered or unanswered status. The adapter reads
 * the list it was given by reference, so changes to that list appear once the adapter is notified.
 * A tap on a row's more-details view sends that row's adapter position to the listener registered
 * through setOnItemClickListener.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Question;
import com.bravalix.eskulu.R;

import java.util.List;

public class QanAdapter extends RecyclerView.Adapter<QanAdapter.CustomViewHolder> {
    /**
     * Each holder captures this listener when it is created, so the listener must be set before
     * rows are first built; rows that already exist keep whatever value was current then.
     */
    private QanAdapter.onItemClickListener mListener;
    /**
     * Stored by reference from the constructor, and the position in each bind indexes straight
     * into it.
     */
    List<Question> questions;
    /**
     * Used here to resolve the two status text colours.
     */
    Context context;


    public void setOnItemClickListener(QanAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public QanAdapter(List<Question> questions,Context context) {
        this.questions = questions;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public QanAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QanAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(QanAdapter.CustomViewHolder holder, int position) {
        holder.textViewDateAndTime.setText(questions.get(position).getDateAndTime());
        holder.textViewDescriptions.setText(questions.get(position).getQuestionDes());
        holder.textViewWorkoutTitle.setText(questions.get(position).getQuestionTitle());
        // Grade and subject are joined with an arrow, so grade "7" and subject "Maths" show as
        // "7->Maths".
        holder.textViewGradeSubject.setText(questions.get(position).getGrade()+"->"+questions.get(position).getSubject());

        // Both branches set the text and the colour, so a recycled row never keeps the status of
        // the question it showed before.
        if (questions.get(position).isAns()){
            holder.textViewAnswer.setText("Eskulu team answered this question");
            holder.textViewAnswer.setTextColor(context.getResources().getColor(R.color.green_color));
        }else {
            holder.textViewAnswer.setText("No Answer received yet");
            holder.textViewAnswer.setTextColor(context.getResources().getColor(R.color.read_color));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder passes it
        // straight to inflate; every row shares this one layout.
        return R.layout.question_item;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewWorkoutTitle, textViewDateAndTime, textViewDescriptions, textViewMoreDetails,textViewGradeSubject, textViewAnswer;

        public CustomViewHolder(View itemView, final QanAdapter.onItemClickListener listener) {
            super(itemView);
            textViewWorkoutTitle = itemView.findViewById(R.id.textViewWorkoutTitle);
            textViewDescriptions = itemView.findViewById(R.id.textViewDescriptions);
            textViewDateAndTime = itemView.findViewById(R.id.textViewDateAndTime);
            textViewMoreDetails = itemView.findViewById(R.id.textViewMoreDetails);
            textViewGradeSubject = itemView.findViewById(R.id.textViewGradeSubject);
            textViewAnswer = itemView.findViewById(R.id.textViewAnswer);


            textViewMoreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holders built before a listener was set hold null and ignore the tap.
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // The position is NO_POSITION while the row is being removed or before a
                        // layout pass places it, and such taps are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.editClick(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Receives the adapter position of the tapped row, which the caller maps back into its own
     * list.
     */
    public interface onItemClickListener {
        void editClick(int position);
    }
}
