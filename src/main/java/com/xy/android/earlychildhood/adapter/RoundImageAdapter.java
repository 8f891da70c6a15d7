/*
 * BaseListAdapter subclass that shows, for each position, a text resource and a rounded copy of a
 * drawable resource, both taken from parallel arrays. Taps on a row go through dispatchClick to an
 * optional OnImageClickListener.
 */
package com.xy.android.earlychildhood.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.xy.android.earlychildhood.R;
import com.xy.android.earlychildhood.util.ViewHolders.ClickableViewHolder;

import java.util.List;

import org.brisarex.android.util.BitmapUtil;



public class RoundImageAdapter extends BaseListAdapter{

	private int[] images;
	private int[] texts;
	private OnImageClickListener clickListener;

	public RoundImageAdapter(Context context, List<?> items, int layoutId)
	{
		super(context, items, layoutId);
	}

	@Override
	public void bindItem(final ClickableViewHolder holder, final int position)
	{
		// The row count comes from items, so setTexts and setImages must be called first with
		// arrays at least that long, or indexing throws.
		holder.findTextView(R.id.tv_item_homepage).setText(texts[position]);
		ImageView imageView = holder.findImageView(R.id.iv_item_homepage);
		imageView.setImageBitmap(BitmapUtil.toRoundBitmap(context, BitmapFactory.decodeResource(context.getResources(), images[position]),0,0));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchClick(position);
			}
		});
	}

	/**
	 * The listener is looked up at tap time, so one set after binding still receives clicks.
	 */
	public void dispatchClick(int position){
		if(clickListener != null) {
			clickListener.onImageClick(position);
		}
	}
	
	public void setImages(int[] images) {
		this.images = images;
	}

	public void setClickListener(OnImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setTexts(int[] texts) {
		this.texts = texts;
	}

	public interface OnImageClickListener{
		void onImageClick(int position);
	}
}
