/*
 * Adapter for the app list, with a selection mode. A long press turns selection mode on, checks
 * that row and rebinds every row so all checkboxes show. In selection mode, a tap toggles the
 * row's checkbox; otherwise the tap goes to the click listener. Checked rows are tracked by
 * package name in selectedPackages. The checkbox listener updates it, onBindViewHolder reads it,
 * and selectAll, unselectAll and exitSelectMode reset it.
 */
package tech.cyvilio.appmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import tech.cyvilio.appmanager.R;
import tech.cyvilio.appmanager.callback.ChangeCallback;
import tech.cyvilio.appmanager.callback.ItemCallback;
import tech.cyvilio.appmanager.callback.ResultListener;
import tech.cyvilio.appmanager.model.AppModel;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Only a long press sets this to true, and only exitSelectMode sets it back to false. While it
     * is false, every checkbox is hidden.
     */
    private boolean selectionMode = false;
    /**
     * Keys are package names, and values are always true. Being present in the map means selected,
     * so the map's size is the selected count.
     */
    private HashMap<String, Boolean> selectedPackages = new HashMap<>();
    private Context context;
    private ChangeCallback<AppModel> clickListener;
    private ItemCallback<AppModel> checkListener;
    private ResultListener<AppModel> longClickListener;

    /**
     * Held by reference. removeItem changes this list in place.
     */
    private List<AppModel> appList;

    public AppListAdapter(Context context, List<AppModel> appList) {
        this.context = context;
        this.appList = appList;
    }

    public boolean isSelectMode() {
        return selectionMode;
    }

    public void setItemCallback(ItemCallback<AppModel> listener) {
        this.checkListener = listener;
    }

    public void setChangeCallback(ChangeCallback<AppModel> listener) {
        this.clickListener = listener;
    }

    public void setResultListener(ResultListener<AppModel> listener) {
        this.longClickListener = listener;
    }

    private void onItemCheckedChanged(AppViewHolder holder, AppModel item, CompoundButton button, boolean isChecked) {
        // The package is read from the tag, which onBindViewHolder updates before it calls
        // setChecked. A listener left over from the row's previous bind, fired by that setChecked,
        // therefore writes the new package with the state the map already holds.
        String packageName = (String) holder.checkBox.getTag();
        if (isChecked) {
            selectedPackages.put(packageName, true);
        } else {
            selectedPackages.remove(packageName);
        }
        // Fires on both checking and unchecking, after the map has been updated, so
        // getSelectedCount already includes the change.
        if (checkListener != null) {
            checkListener.onItem(item);
        }
    }

    private void onItemClicked(AppViewHolder holder, AppModel item, View view) {
        if (selectionMode) {
            // Toggling the checkbox fires onItemCheckedChanged, and that listener updates the map.
            // The tap itself never touches it.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        } else {
            if (clickListener != null) {
                clickListener.onChange(item);
            }
        }
    }

    private boolean onItemLongClicked(AppViewHolder holder, AppModel item, View view) {
        if (!selectionMode) {
            selectionMode = true;
            // setChecked triggers the checkbox listener, which adds this package to the map before
            // notifyDataSetChanged rebinds. Without it, the rebind would show the pressed row
            // unchecked.
            holder.checkBox.setChecked(true);
            notifyDataSetChanged();
            if (longClickListener != null) {
                longClickListener.onResult(item);
            }
        }
        // Returning true consumes the long press, so no tap is handled for it as well. This holds
        // in selection mode too, where a long press changes nothing.
        return true;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppModel item = appList.get(position);
        // The tag has to be set before setChecked and before the new listener, because
        // onItemCheckedChanged reads the package from it.
        holder.checkBox.setTag(item.getAppPackageName());
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The checked state comes from the map, so a recycled row shows the selection of the
        // package it now holds.
        holder.checkBox.setChecked(selectedPackages.containsKey(item.getAppPackageName()));
        holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> onItemCheckedChanged(holder, item, button, isChecked));
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getAppName());
        holder.packageName.setText(item.getAppPackageName());
        // Fills the version string resource with the version name and version code.
        holder.version.setText(context.getString(R.string.format_app_version, item.getAppVersionName(), item.getAppVersionCode()));
        holder.systemIcon.setVisibility(item.isSystemApp() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(view -> onItemClicked(holder, item, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClicked(holder, item, view));
    }

    @Override
    public int getItemCount() {
        if (appList != null) {
            return appList.size();
        }
        return 0;
    }

    /**
     * Clears the selection and hides every checkbox by rebinding all rows.
     */
    public void exitSelectMode() {
        selectionMode = false;
        selectedPackages.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike exitSelectMode, this leaves selection mode on.
     */
    public void unselectAll() {
        // Unchecks every row at once; selection mode stays on.
        selectedPackages.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Clearing first drops any packages that are no longer in appList. The loop then marks
        // every app currently in the list.
        selectedPackages.clear();
        for (int i = 0; i < appList.size(); i++) {
            selectedPackages.put(appList.get(i).getAppPackageName(), true);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, Boolean> getSelectedItems() {
        // Returns the live map, not a copy, so changes the caller makes alter the adapter's
        // selection.
        return selectedPackages;
    }

    public int getSelectedCount() {
        return selectedPackages.size();
    }

    /**
     * Removes only the first app whose package name matches. If none matches, nothing changes.
     */
    public void removeItem(String packageName) {
        AppModel app;
        for (int i = 0; i < appList.size(); i++) {
            app = appList.get(i);
            if (app.getAppPackageName().equals(packageName)) {
                appList.remove(i);
                // The index is taken before later rows shift, so notifyItemRemoved animates the
                // right row and the following positions stay in step.
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Caches the row's views once, at inflation. The checkbox also carries the row's package name
     * as its tag.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        ImageView systemIcon;
        TextView name;
        TextView packageName;
        TextView version;

        AppViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_choose);
            icon = view.findViewById(R.id.iv_icon);
            name = view.findViewById(R.id.tv_name);
            packageName = view.findViewById(R.id.tv_package_name);
            version = view.findViewById(R.id.tv_version);
            systemIcon = view.findViewById(R.id.iv_system);
        }
    }
}
