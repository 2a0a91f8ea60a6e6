/*
 * A blocking loading dialog that shows the layout view_loading and an optional tip line.
 * newInstance stores the tip in the arguments only when it is non-empty. onCreateView inflates the
 * layout and gives the dialog window a transparent background with no title bar. onViewCreated
 * then reads the arguments back into tv_tip and makes the dialog non-cancelable.
 */
package tech.cyvilio.appmanager.loading;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tech.cyvilio.appmanager.R;

public class LoadingFragment extends DialogFragment {

    /**
     * When tip is null or empty, no arguments are attached, so onViewCreated skips tv_tip and it
     * keeps whatever text the layout gives it.
     */
    public static LoadingFragment newInstance(String tip) {
        LoadingFragment loadingFragment = new LoadingFragment();

        if (!TextUtils.isEmpty(tip)) {
            Bundle bundle = new Bundle();
            bundle.putString("tip", tip);
            loadingFragment.setArguments(bundle);
        }

        return loadingFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View loadingView = inflater.inflate(R.layout.view_loading, container, false);

        // getDialog() is null when the fragment is not shown as a dialog; in that case the view is
        // returned without window changes. requestFeature has to run before the window gets its
        // content, which is why it sits here rather than later.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return loadingView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            TextView tvTip = view.findViewById(R.id.tv_tip);
            tvTip.setText(bundle.getString("tip"));
        }

        // Back presses and outside touches no longer dismiss it, so the caller must dismiss it
        // explicitly.
        setCancelable(false);
    }
}
