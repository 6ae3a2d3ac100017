/*
 * Runs the same lazy content cycle as LazyFragment, on a support DialogFragment: onCreateView
 * saves the inflater and container, then calls onCreateViewLazy, where a subclass calls
 * setContentView. The view it returns is contentView, or an empty frame when none was set.
 * onResume hands on to onResumeLazy, and onDestroyView calls onDestoryLazy before it drops
 * contentView.
 */
package com.nx.kv.projectstructureutils.base.structure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog fragment with the lazy content API of LazyFragment: the content is set in
 * onCreateViewLazy with setContentView.
 */
public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

    protected LayoutInflater layoutInflater;
    protected Activity context;

    private ViewGroup container;
    private View contentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context is taken again in onCreateView.
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        this.context = getActivity();
        // The inflater and container must be saved before this call, because setContentView uses
        // both.
        onCreateViewLazy(savedInstanceState);
        // Without content an empty frame stands in, so onViewCreated still runs.
        return contentView != null ? contentView : new FrameLayout(inflater.getContext());
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        // This only works once onCreateView has stored layoutInflater, so call it from
        // onCreateViewLazy.
        contentView = layoutInflater.inflate(layoutResID, container, false);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLazy();
    }

    protected void onResumeLazy() {
    }

    @Override
    public void onDestroyView() {
        // The hook runs while contentView is still set, so a subclass can still reach its views
        // there.
        onDestoryLazy();
        contentView = null;
        super.onDestroyView();
    }

    protected void onDestoryLazy() {
    }
}
