/*
 * Builds a fragment's view in a fixed order: onCreateView stores the host activity, inflates the
 * layout named by initRootView, then calls bindWidget with that view, initWidget and initData.
 * Subclasses rely on the views being found before the later two steps run.
 */
package com.cylalix.eschoolbag.mobclass.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: inflates initRootView(), then calls bindWidget, initWidget and initData in that
 * order.
 */
public abstract class JFragment extends Fragment {
    protected Context mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before inflating so that bindWidget and later steps can already use it, for
        // example to build an adapter.
        mInstance = getActivity();
        // Not attached here, since the fragment manager attaches the returned view itself.
        View view = inflater.inflate(initRootView(), container, false);
        bindWidget(view);
        initWidget();
        initData();
        return view;
    }

    public abstract int initRootView();

    public abstract void bindWidget(View view);

    public abstract void initWidget();

    public abstract void initData();
}
