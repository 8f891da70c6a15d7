/*
 * Base RecyclerView adapter that inflates one layout per row and leaves filling each row to
 * subclasses through bindItem. onCreateViewHolder inflates layoutId into a ClickableViewHolder and
 * hands it the item listener. onBindViewHolder calls bindItem and then reports the bound position
 * to an optional listener. getItemCount follows the size of items.
 */
package com.xy.android.earlychildhood.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.xy.android.earlychildhood.util.ViewHolders.ClickableViewHolder;

import java.util.List;

public abstract class BaseListAdapter extends RecyclerView.Adapter<ClickableViewHolder> {
    public Context context;
    public List<?> items;
    public int layoutId;
    public OnPositionBoundListener positionListener;
    private OnItemActionListener itemListener;

    public BaseListAdapter(Context context, List<?> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * The cast means context must be an Activity. The keyboard is hidden only when a view in that
     * window holds focus, since the window token comes from that view.
     */
    public void hideKeyboard() {
        Activity activity = (Activity) this.context;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets whichever listener is set when it is created, so setItemListener should
        // run before the list first lays out.
        return new ClickableViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), itemListener);
    }

    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        bindItem(holder, position);
        // getAdapterPosition can differ from position while updates are pending, and is
        // NO_POSITION (-1) in that case.
        if (positionListener != null)
            positionListener.onPositionBound(holder.getAdapterPosition());
    }

    public abstract void bindItem(ClickableViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setPositionListener(OnPositionBoundListener listener) {
        this.positionListener = listener;
    }

    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    public interface OnPositionBoundListener {

        void onPositionBound(int position);
    }
}
