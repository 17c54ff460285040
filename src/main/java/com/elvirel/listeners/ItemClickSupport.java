/*
 * Gives a RecyclerView one pair of click and long-click listeners that report the tapped row's
 * adapter position. The constructor stores the instance in the view's tag, and a child attach
 * listener sets the same two shared View listeners on each row view as it attaches. Those
 * listeners forward to whichever item listeners are set at the moment of the click. addTo reuses
 * the instance found in the tag, so calling it twice on one RecyclerView keeps a single attach
 * listener, and the setters return the instance for chaining.
 */
package com.elvirel.listeners;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvirel.R;

/** Row clicks and long clicks of a RecyclerView, set on each row as it is attached. */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * One instance is shared by all rows, and onItemClickListener is read at click time, so a
     * listener set after rows have attached still takes effect; getAdapterPosition can be
     * RecyclerView.NO_POSITION (-1) while adapter changes are pending layout.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            // With no long-click listener the press is left unconsumed, so other long-press
            // handling on the row can still run.
            return false;
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // This tag is what lets addTo find the instance again instead of registering a second
        // attach listener on the same view.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClickListener);
                view.setOnLongClickListener(onLongClickListener);
            }

            // Nothing is removed on detach; a row that attaches again just gets the same listeners
            // set once more.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
