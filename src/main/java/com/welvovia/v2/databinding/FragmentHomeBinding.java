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
 * View binding for fragment_home.xml, in the form the Android build generates.
 */
public final class FragmentHomeBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final X5WebView homeWebView;

    private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull X5WebView homeWebView) {
        this.rootView = rootView;
        this.homeWebView = homeWebView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeBinding bind(@NonNull View rootView) {
        X5WebView homeWebView = rootView.findViewById(R.id.homeWebView);
        if (homeWebView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.homeWebView));
        }
        return new FragmentHomeBinding((ConstraintLayout) rootView, homeWebView);
    }
}
