/*
 * Adapter over an array of image resource ids in which one index is selected at a time. Binding
 * draws the selected thumbnail at 1.3 times scale and the others at normal size. A tap or
 * setSelected moves the selection and rebinds every row, so the old choice shrinks and the new one
 * grows. A tap also notifies the OnThumbSelectedListener.
 */
package com.xy.android.earlychildhood.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.b.a.l;

import com.xy.android.earlychildhood.R;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbViewHolder>
{

    private OnThumbSelectedListener selectListener;
    private Integer[] imageIds;
    private Context context;
    /**
     * Defaults to 0, so the first thumbnail is enlarged before any selection is made.
     */
    private int selectedIndex = 0;

    public ThumbnailAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Must be called before the list lays out, because getItemCount reads imageIds.length.
     */
    public void setImageIds(Integer[] imageIds) {
        this.imageIds = imageIds;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return imageIds.length;
    }

    public void setSelectListener(OnThumbSelectedListener selectListener)
    {
        this.selectListener = selectListener;
    }

    private void scaleUp(View view)
    {
        ViewCompat.animate(view).scaleX(1.3f).scaleY(1.3f).start();
    }

    private void scaleDown(View view)
    {
        ViewCompat.animate(view).scaleX(1.0f).scaleY(1.0f).start();
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, final int position)
    {
        l.K(context).
            B(imageIds[position])
            .J(R.drawable.ic_launcher)
            .D(holder.thumbView);

        // the selected thumbnail is shown enlarged
        if(selectedIndex == position){
            scaleUp(holder.thumbView);
        } else {
            // Holders are recycled, so an unselected row must be scaled back explicitly. Otherwise
            // a holder last used for the selected item would stay enlarged.
            scaleDown(holder.thumbView);
        }

        if(selectListener != null) {
            holder.thumbView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Example: with index 0 selected, tapping position 2 sets selectedIndex to
                        // 2, and the full rebind scales row 0 down to 1.0 and row 2 up to 1.3
                        // before the listener receives 2.
                        selectedIndex = position;
                        notifyDataSetChanged();
                        selectListener.onThumbSelected(position);
                    }
                });
        }
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.thumb_item, parent, false);

        return new ThumbViewHolder(view);
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbView;
        public ThumbViewHolder(View itemView)
        {
            super(itemView);
            thumbView = itemView.findViewById(R.id.iv_image);
        }
    }

    public interface OnThumbSelectedListener{
        void onThumbSelected(int position);
    }

    public void setSelected(int index)
    {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }
}
