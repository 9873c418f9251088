/*
 * Binds a list of Link objects to link_item rows, each showing the link's name. The listener is
 * read when a holder is created, so it must be set before the rows appear, and a later change does
 * not reach holders that already exist. A row tap hands the row's current adapter position to
 * editClick, and the caller looks the link up in its own list.
 */
package com.bravalix.eskulu.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravalix.eskulu.Models.Link;
import com.bravalix.eskulu.R;

import java.util.List;

/**
 * Lists the shared links by name; a tap on a row reports its position.
 */
public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.CustomViewHolder> {
    private LinkAdapter.onItemClickListener mListener;
    /**
     * Kept by reference; the caller resolves tapped positions against this same list.
     */
    List<Link> links;
    Context context;


    public void setOnItemClickListener(LinkAdapter.onItemClickListener listener) {
        this.mListener = listener;
    }

    public LinkAdapter(List<Link> links, Context context) {
        this.links = links;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public LinkAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LinkAdapter.CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(LinkAdapter.CustomViewHolder holder, int position) {
        holder.textViewName.setText(links.get(position).getLinkName());
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the only view type, which onCreateViewHolder inflates as given.
        return R.layout.link_item;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;

        public CustomViewHolder(View itemView, final LinkAdapter.onItemClickListener listener) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textViewName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Taps that arrive while the row has no adapter position, such as during
                    // removal, are ignored.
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
