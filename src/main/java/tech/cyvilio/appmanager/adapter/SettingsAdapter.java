/*
 * Adapter for the settings screen, a mixed list of headers, text items and switch items. Each
 * row's view type comes from its model's getType. Taps on clickable text items and on switch rows
 * reach the single ChangeCallback. A switch row first flips its model's checked flag and updates
 * the switch, so the callback sees the new state.
 */
package tech.cyvilio.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.base.ItemViewHolder;
import tech.cyvilio.appmanager.callback.ChangeCallback;
import tech.cyvilio.appmanager.model.BaseSettingModel;
import tech.cyvilio.appmanager.model.SettingCheckModel;
import tech.cyvilio.appmanager.model.SettingHeaderModel;
import tech.cyvilio.appmanager.model.SettingItemModel;

public class SettingsAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private Context context;
    /**
     * Stays null until setChangeCallback is called. Switch rows still toggle without it, but no
     * one is told.
     */
    private ChangeCallback listener;
    /**
     * The list is stored as given; onCheckItemClicked changes its switch models in place.
     */
    private List<BaseSettingModel> items;

    public SettingsAdapter(Context context, List<BaseSettingModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;
        // These codes must match what the models' getType returns. Any other code leaves the
        // holder null.
        if (viewType == -10000) { // group header
            View view = LayoutInflater.from(context).inflate(R.layout.item_settings_group_header, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == -10001) { // plain item
            View view = LayoutInflater.from(context).inflate(R.layout.item_settings_item, parent, false);
            holder = new ItemHolder(view);
        } else if (viewType == -10002) { // switch item
            View view = LayoutInflater.from(context).inflate(R.layout.item_settings_check_item, parent, false);
            holder = new CheckHolder(view);
        }
        return holder;
    }

    public void setChangeCallback(ChangeCallback listener) {
        this.listener = listener;
    }

    /**
     * Passes the tapped text item to the listener, if one is set.
     */
    private void onItemClicked(SettingItemModel item, View view) {
        if (listener != null) {
            listener.onChange(item);
        }
    }

    private void onCheckItemClicked(SettingCheckModel item, ItemViewHolder holder, View view) {
        // The model is flipped first, and the switch is set from it, so view and model agree. For
        // example, a model at false becomes true on a tap, the switch turns on, and the listener
        // gets the model holding true.
        item.setChecked(!item.isChecked());
        ((CheckHolder) holder).switchCheck.setChecked(item.isChecked());
        if (listener != null) {
            listener.onChange(item);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            SettingHeaderModel item = (SettingHeaderModel) items.get(position);
            ((HeaderHolder) holder).title.setText(item.getTitle());
        } else if (holder instanceof ItemHolder) {
            SettingItemModel item = (SettingItemModel) items.get(position);
            ((ItemHolder) holder).title.setText(item.getTitle());
            ((ItemHolder) holder).content.setText(item.getContent());
            ((ItemHolder) holder).itemView.setClickable(item.isClickable());
            // setOnClickListener also makes the view clickable, so it is attached only for
            // clickable items. A recycled row that keeps an older listener stays silent, because
            // setClickable(false) above stops taps from reaching it.
            if (item.isClickable()) {
                ((ItemHolder) holder).itemView.setOnClickListener(view -> onItemClicked(item, view));
            }
        } else if (holder instanceof CheckHolder) {
            SettingCheckModel item = (SettingCheckModel) items.get(position);
            ((CheckHolder) holder).title.setText(item.getTitle());
            ((CheckHolder) holder).switchCheck.setChecked(item.isChecked());
            ((CheckHolder) holder).itemView.setOnClickListener(view -> onCheckItemClicked(item, holder, view));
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
            // The model chooses its own type. For example, a model returning -10002 gets a
            // CheckHolder with a switch.
            return items.get(position).getType();
        }
        return super.getItemViewType(position);
    }

    /**
     * Holder for a group header, which shows only a title.
     */
    class HeaderHolder extends ItemViewHolder {
        TextView title;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holder for a text row, with title and content views.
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
     * Holder for a switch row. Its switch is set from the model on bind and on every tap.
     */
    class CheckHolder extends ItemViewHolder {
        TextView title;
        SwitchCompat switchCheck;

        CheckHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            switchCheck = view.findViewById(R.id.switch_check);
        }
    }
}
