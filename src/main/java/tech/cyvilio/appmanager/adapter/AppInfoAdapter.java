/*
 * RecyclerView adapter for app-detail rows of four kinds: group headers, title/content items,
 * signature items and permission items. Each model's getType picks the view type.
 * onCreateViewHolder then inflates the matching layout and holder, and onBindViewHolder casts the
 * model at that position to the class that fits the holder. Signature rows are the only ones wired
 * to taps, and they pass their model to the listener set through setOnItemClickListener.
 */
package tech.cyvilio.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.base.ItemViewHolder;
import tech.cyvilio.appmanager.callback.ChangeCallback;
import tech.cyvilio.appmanager.model.AppInfoGroupHeaderItemModel;
import tech.cyvilio.appmanager.model.AppInfoItemModel;
import tech.cyvilio.appmanager.model.AppInfoPermissionItemModel;
import tech.cyvilio.appmanager.model.AppInfoSignItemModel;
import tech.cyvilio.appmanager.model.BaseAppInfoItemModel;

public class AppInfoAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called. While it is null, taps on signature rows
     * do nothing.
     */
    private ChangeCallback listener;
    /**
     * The list is stored as given, not copied. Changes the caller makes appear once the adapter is
     * notified.
     */
    private List<BaseAppInfoItemModel> items;

    public AppInfoAdapter(Context context, List<BaseAppInfoItemModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ChangeCallback listener) {
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        // These codes must match what the models' getType returns. Any other code falls through
        // and returns null, so every model must report one of these four values.
        if (viewType == -10000) { // group header
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_info_group_header, parent, false);
            holder = new GroupHeaderHolder(view);
        } else if (viewType == -10001) { // plain item
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_info_item, parent, false);
            holder = new ItemHolder(view);
        } else if (viewType == -10002) { // signature item
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_info_sign_item, parent, false);
            holder = new SignHolder(view);
        } else if (viewType == -10003) { // permission item
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_info_permission_item, parent, false);
            holder = new PermissionHolder(view);
        }
        return holder;
    }

    /**
     * Passes the tapped signature model to the listener, if one is set. The clicked view is not
     * used.
     */
    private void onSignItemClicked(AppInfoSignItemModel item, View view) {
        if (listener != null) {
            listener.onChange(item);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The holder's class decides which cast is made, so the model at this position must be the
        // class that matches its type code, or the cast throws.
        if (holder instanceof GroupHeaderHolder) {
            AppInfoGroupHeaderItemModel item = (AppInfoGroupHeaderItemModel) items.get(position);
            ((GroupHeaderHolder) holder).title.setText(item.getTitle());
        } else if (holder instanceof ItemHolder) {
            AppInfoItemModel item = (AppInfoItemModel) items.get(position);
            ((ItemHolder) holder).title.setText(item.getTitle());
            ((ItemHolder) holder).content.setText(item.getContent());
        } else if (holder instanceof SignHolder) {
            AppInfoSignItemModel item = (AppInfoSignItemModel) items.get(position);
            ((SignHolder) holder).title.setText(item.getTitle());
            ((SignHolder) holder).content.setText(item.getContent());
            ((SignHolder) holder).itemView.setOnClickListener(view -> onSignItemClicked(item, view));
        } else if (holder instanceof PermissionHolder) {
            // Permission rows show only a title and get no click handling.
            AppInfoPermissionItemModel item = (AppInfoPermissionItemModel) items.get(position);
            ((PermissionHolder) holder).title.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The model supplies its own view type. For example, a header model returning -10000
            // is given a GroupHeaderHolder.
            return items.get(position).getType();
        }
        return super.getItemViewType(position);
    }

    /**
     * Each holder looks up its views once, when the row is inflated, so binding only sets text.
     */
    class GroupHeaderHolder extends ItemViewHolder {
        TextView title;

        GroupHeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for a plain row, with title and content views.
     */
    class ItemHolder extends ItemViewHolder {
        TextView title;
        TextView content;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            content = view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holder for a signature row. Its whole itemView is given a click listener on bind.
     */
    class SignHolder extends ItemViewHolder {
        TextView title;
        TextView content;

        SignHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            content = view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Holder for a permission row, which has only a title view.
     */
    class PermissionHolder extends ItemViewHolder {
        TextView title;

        PermissionHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
        }
    }
}
