/*
 * Sends taps on a RecyclerView's rows to item-level listeners that get the list, the adapter
 * position and the row view. addTo looks for a support stored in the list's tag and creates one
 * only when none is there. The constructor stores itself in that tag and watches child attachment,
 * so each row that comes onto the screen gets the shared click and long-click listeners. Those
 * forward to whichever item listeners are set at the moment of the tap.
 */
package com.lorvitec.radio.morocco.stream;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item click and long-click listeners for a RecyclerView. There is one support per view, kept in
 * its tag, so repeated addTo calls replace the listeners instead of stacking them.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read at click time rather than bind time, so it is still right
                // after items move; for a row the adapter no longer knows, it is
                // RecyclerView.NO_POSITION.
                onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Without a listener this returns false, so the long press is not consumed and the
            // view handles it as usual.
            return onItemLongClickListener != null
                    && onItemLongClickListener.onItemLongClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Set again on every attach because rows are recycled and re-attached; the
                // listener objects are shared, so each setter replaces rather than adds.
                view.setOnClickListener(onClickListener);
                view.setOnLongClickListener(onLongClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    /**
     * Setters return the support so calls chain, e.g.
     * addTo(list).setOnItemClickListener(...).setOnItemLongClickListener(...).
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
