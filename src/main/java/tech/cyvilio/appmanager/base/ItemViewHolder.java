package tech.cyvilio.appmanager.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Common holder type of the adapters that mix several kinds of rows.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
