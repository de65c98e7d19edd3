package com.welvovia.v2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvovia.v2.R;
import com.welvovia.v2.utils.X5WebView;

/**
 * View binding for fragment_me.xml, in the form the Android build generates.
 */
public final class FragmentMeBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final X5WebView meWebView;

    private FragmentMeBinding(@NonNull ConstraintLayout rootView, @NonNull X5WebView meWebView) {
        this.rootView = rootView;
        this.meWebView = meWebView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_me, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMeBinding bind(@NonNull View rootView) {
        X5WebView meWebView = rootView.findViewById(R.id.meWebView);
        if (meWebView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.meWebView));
        }
        return new FragmentMeBinding((ConstraintLayout) rootView, meWebView);
    }
}
