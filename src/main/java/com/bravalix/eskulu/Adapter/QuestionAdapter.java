/*
 * Shows answered quiz items for review: each row has the question, four option texts, an optional
 * image kept in Firebase Storage, and radio buttons that cannot be clicked. Binding compares the
 * stored user choice and the stored correct answer against the four option texts by string
 * equality. It marks the chosen option with a cross and the correct one with a check. Image
 * loading is asynchronous: the stored storage path is first resolved to a download URL, then
 * Picasso fetches the image into the row. Every bind resets the markers and radio buttons before
 * applying them, so recycled rows start clean.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Quiz;
import com.bravalix.eskulu.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.CustomViewHolder> {
    /**
     * Handed to each holder at creation time, so it must be set before rows are first built.
     */
    private QuestionAdapter.onItemClickListener mListener;
    /**
     * Stored by reference; each bind reads the item at the given position directly from it.
     */
    List<Quiz> quizList;
    /**
     * Supplies the image placeholder drawable.
     */
    Context context;


    public void setOnItemClickListener(QuestionAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public QuestionAdapter(List<Quiz> quizList,Context context) {
        this.quizList = quizList;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return quizList.size();
    }

    @Override
    public QuestionAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id returned by getItemViewType, so it is inflated directly.
        return new QuestionAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(QuestionAdapter.CustomViewHolder holder, int position) {

        holder.textViewOption1.setText(quizList.get(position).getAnswer1());
        holder.textViewOption2.setText(quizList.get(position).getAnswer2());
        holder.textViewOption3.setText(quizList.get(position).getAnswer3());
        holder.textViewOption4.setText(quizList.get(position).getAnswer4());
        holder.textViewItemQuestion.setText(quizList.get(position).getQuestion());

        // An empty path means the question has no image and the view is hidden; any other value is
        // taken as a path under the storage root.
        if (quizList.get(position).getImageURL().equals("")){
            holder.imageViewItemImage.setVisibility(View.GONE);
        }else {
            holder.imageViewItemImage.setVisibility(View.VISIBLE);
            StorageReference ref= FirebaseStorage.getInstance().getReference().child(quizList.get(position).getImageURL());
            // The download URL arrives later, possibly after this holder has been recycled for
            // another row; then the image is not loaded into it.
            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (holder.getAdapterPosition() != position)
                        return;
                    String imageURL=uri.toString();
                    // The placeholder stays visible while Picasso downloads the image, and on a
                    // slow network that covers the gap between the bind and the load.
                    Picasso.get()
                            .load(imageURL)
                            .placeholder(context.getDrawable(R.drawable.placeholder))
                            .into(holder.imageViewItemImage);
                }
            });
        }
        // The literal "none" marks a question the user skipped; such a row shows the not-attempted
        // label, and unless an option's text is also "none", no radio button gets checked below.
        if (quizList.get(position).getUserSelect().equals("none")) {
            holder.textViewNotAttempt.setVisibility(View.VISIBLE);
        }else {
            holder.textViewNotAttempt.setVisibility(View.GONE);
        }

        // Reset every marker and selection and disable the buttons first, so a recycled row shows
        // no marks from its earlier item.
        holder.imageViewOptionOneImage.setVisibility(View.GONE);
        holder.imageViewOptionTwoImage.setVisibility(View.GONE);
        holder.imageViewOptionThreeImage.setVisibility(View.GONE);
        holder.imageViewOptionFourImage.setVisibility(View.GONE);
        holder.radioButton1.setChecked(false);
        holder.radioButton2.setChecked(false);
        holder.radioButton3.setChecked(false);
        holder.radioButton4.setChecked(false);
        holder.radioButton1.setClickable(false);
        holder.radioButton2.setClickable(false);
        holder.radioButton3.setClickable(false);
        holder.radioButton4.setClickable(false);


        // Both values are stored as option text, not as an index, so they only mark a row when
        // they equal one of the four answers exactly.
        String correctAnswer=quizList.get(position).getCorrectAnswer();
        String userSelect=quizList.get(position).getUserSelect();

        // The chain stops at the first option whose text matches, so if two options have the same
        // text only the first is marked. For answers "A", "B", "C", "D" and a user choice of "C",
        // radioButton3 is checked and option three shows a cross.
        if (userSelect.equals(quizList.get(position).getAnswer1())){
            holder.radioButton1.setChecked(true);
            holder.radioButton2.setChecked(false);
            holder.radioButton3.setChecked(false);
            holder.radioButton4.setChecked(false);
            holder.imageViewOptionOneImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionOneImage.setImageResource(R.drawable.ic_cross);
        }else if (userSelect.equals(quizList.get(position).getAnswer2())){
            holder.radioButton2.setChecked(true);
            holder.radioButton1.setChecked(false);
            holder.radioButton3.setChecked(false);
            holder.radioButton4.setChecked(false);
            holder.imageViewOptionTwoImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionTwoImage.setImageResource(R.drawable.ic_cross);
        }else if (userSelect.equals(quizList.get(position).getAnswer3())){
            holder.radioButton3.setChecked(true);
            holder.radioButton2.setChecked(false);
            holder.radioButton1.setChecked(false);
            holder.radioButton4.setChecked(false);
            holder.imageViewOptionThreeImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionThreeImage.setImageResource(R.drawable.ic_cross);
        }else if (userSelect.equals(quizList.get(position).getAnswer4())){
            holder.radioButton4.setChecked(true);
            holder.radioButton2.setChecked(false);
            holder.radioButton3.setChecked(false);
            holder.radioButton1.setChecked(false);
            holder.imageViewOptionFourImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionFourImage.setImageResource(R.drawable.ic_cross);
        }


        // This runs after the cross step, so when the choice is correct the same marker's cross
        // becomes a check. A user choice of "B" with correct answer "B" leaves option two showing
        // only the check; a choice of "A" with correct answer "B" shows a cross on option one and
        // a check on option two. A correct answer that matches no option marks nothing.
        if (correctAnswer.equals(quizList.get(position).getAnswer1())){
            holder.imageViewOptionOneImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionOneImage.setImageResource(R.drawable.ic_check);
        }else if (correctAnswer.equals(quizList.get(position).getAnswer2())){
            holder.imageViewOptionTwoImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionTwoImage.setImageResource(R.drawable.ic_check);
        }else if (correctAnswer.equals(quizList.get(position).getAnswer3())){
            holder.imageViewOptionThreeImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionThreeImage.setImageResource(R.drawable.ic_check);
        }else if (correctAnswer.equals(quizList.get(position).getAnswer4())){
            holder.imageViewOptionFourImage.setVisibility(View.VISIBLE);
            holder.imageViewOptionFourImage.setImageResource(R.drawable.ic_check);
        }



    }

    @Override
    public int getItemViewType(int position) {
        // Returns the layout id, which onCreateViewHolder inflates; every row uses this one
        // layout.
        return R.layout.quiz_item;
    }

    /**
     * Finds every row view once at creation, so binding only sets values and never searches the
     * view tree.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewItemQuestion, textViewOption1, textViewOption2, textViewOption3, textViewOption4,textViewNotAttempt;
        ImageView imageViewItemImage,imageViewOptionOneImage,imageViewOptionTwoImage,imageViewOptionThreeImage,imageViewOptionFourImage;
        RadioButton radioButton1,radioButton2,radioButton3,radioButton4;

        public CustomViewHolder(View itemView, final QuestionAdapter.onItemClickListener listener) {
            super(itemView);
            textViewItemQuestion = itemView.findViewById(R.id.textViewItemQuestion);
            textViewOption1 = itemView.findViewById(R.id.textViewOption1);
            textViewOption2 = itemView.findViewById(R.id.textViewOption2);
            textViewOption3 = itemView.findViewById(R.id.textViewOption3);
            textViewOption4 = itemView.findViewById(R.id.textViewOption4);
            textViewNotAttempt = itemView.findViewById(R.id.textViewNotAttempt);
            imageViewItemImage = itemView.findViewById(R.id.imageViewItemImage);
            imageViewOptionOneImage = itemView.findViewById(R.id.imageViewOptionOneImage);
            imageViewOptionTwoImage = itemView.findViewById(R.id.imageViewOptionTwoImage);
            imageViewOptionThreeImage = itemView.findViewById(R.id.imageViewOptionThreeImage);
            imageViewOptionFourImage = itemView.findViewById(R.id.imageViewOptionFourImage);
            radioButton1 = itemView.findViewById(R.id.radioButton1);
            radioButton2 = itemView.findViewById(R.id.radioButton2);
            radioButton3 = itemView.findViewById(R.id.radioButton3);
            radioButton4 = itemView.findViewById(R.id.radioButton4);

        }
    }

    /**
     * Receives the adapter position of a row.
     */
    public interface onItemClickListener {
        void editClick(int position);
    }
}
