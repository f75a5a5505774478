/*
 * Inflates a layout whose resource id travels in the fragment arguments and hands the inflated
 * view to optional listeners: the created listener right after inflation in onCreateView, the
 * shown listener on each onResume. Listeners are plain fields, so they must be set before those
 * lifecycle calls to take effect, and a fragment the system recreates from its arguments has none
 * until they are set again.
 */
package com.dalrolio.android.imquit.fragment.callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CallbackFragment extends Fragment {

    private View contentView;
    private ViewCreatedListener createdListener;
    private ViewShownListener shownListener;

    public static CallbackFragment newInstance(int layoutId) {
        CallbackFragment fragment = new CallbackFragment();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getArguments().getInt("layoutResId"), container, false);
        if (createdListener != null) {
            createdListener.onViewCreated(contentView);
        }

        return contentView;
    }

    public void setCreatedListener(ViewCreatedListener listener) {
        this.createdListener = listener;
    }

    public void setShownListener(ViewShownListener listener) {
        this.shownListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the listener can receive the same view many
        // times.
        if (shownListener != null) {
            shownListener.onViewShown(contentView);
        }
    }
}
