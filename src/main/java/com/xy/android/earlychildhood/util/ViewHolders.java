package com.xy.android.earlychildhood.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.android.earlychildhood.adapter.BaseListAdapter;

/**
 * View holders shared by the list adapters.
 */
public class ViewHolders {

    /**
     * Passes row clicks and long clicks to the listener with the row's adapter position. A null
     * listener leaves the row without handlers.
     */
    public static class ClickableViewHolder extends RecyclerView.ViewHolder {

        public ClickableViewHolder(View itemView, final BaseListAdapter.OnItemActionListener listener) {
            super(itemView);
            if (listener == null)
                return;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onItemLongClick(getAdapterPosition());
                }
            });
        }

        public TextView findTextView(int id) {
            return itemView.findViewById(id);
        }

        public ImageView findImageView(int id) {
            return itemView.findViewById(id);
        }
    }
}
