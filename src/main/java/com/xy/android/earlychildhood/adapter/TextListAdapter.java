/*
 * RecyclerView adapter that lists maps as single text rows, showing each map's "name" value in the
 * item_home layout. Taps and long presses are forwarded to an optional OnTextItemListener.
 */
package com.xy.android.earlychildhood.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.android.earlychildhood.R;

import java.util.List;
import java.util.Map;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

	private Context context;
	private List<Map<String, String>> items;
	private OnTextItemListener itemClickListener;
	
	public TextListAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Must be called before the adapter is attached, because items starts null and getItemCount
	 * reads items.size().
	 */
	public void setItems(List<Map<String, String>> items) {
		this.items = items;
	}

	@Override
	public void onBindViewHolder(final TextViewHolder holder, int position) {
		Map<String, String> item = items.get(position);
		holder.titleView.setText(item.get("name"));
		// Handlers are attached only if a listener is set at bind time, so rows bound earlier get
		// none until they are rebound.
		if(itemClickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// The layout position is read at tap time instead of using the bound position,
					// so it stays correct after rows move without a rebind.
					int pos = holder.getLayoutPosition();
					itemClickListener.onItemClick(holder.itemView, pos);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					int pos = holder.getLayoutPosition();
					itemClickListener.onItemLongClick(holder.itemView, pos);
					// Returning false leaves the long press unconsumed, so the click listener can
					// also fire when the finger lifts.
					return false;
				}
			});
		}
	}

	@Override
	public TextViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
		return new TextViewHolder(view);
	}

	public void setItemClickListener(OnTextItemListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	class TextViewHolder extends RecyclerView.ViewHolder{
		TextView titleView;
		public TextViewHolder(View view)
		{
			super(view);
			titleView = view.findViewById(R.id.id_text);
		}
	}
	
	public interface OnTextItemListener{ 
		void onItemLongClick(View v, int position);

    	void onItemClick(View v, int position);
	}
}
