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

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * A fragment whose content is set in onCreateViewLazy with setContentView, and whose
 * onResumeLazy runs only while it is resumed and visible to the user (a page of a ViewPager that
 * is not shown gets it once it is selected).
 */
public abstract class LazyFragment extends RxFragment {

    protected LayoutInflater layoutInflater;
    protected Activity context;

    private ViewGroup container;
    private View contentView;
    private boolean lazyResumed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        this.container = container;
        this.context = getActivity();
        onCreateViewLazy(savedInstanceState);
        // Without content an empty frame stands in, so onViewCreated still runs.
        return contentView != null ? contentView : new FrameLayout(inflater.getContext());
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void setContentView(@LayoutRes int layoutResID) {
        contentView = layoutInflater.inflate(layoutResID, container, false);
    }

    /** The fragment's root view; throws while there is none (before onCreateView or after onDestroyView). */
    @NonNull
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            resumeLazy();
        } else if (!isVisibleToUser) {
            lazyResumed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            resumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        lazyResumed = false;
    }

    private void resumeLazy() {
        if (!lazyResumed) {
            lazyResumed = true;
            onResumeLazy();
        }
    }

    protected void onResumeLazy() {
    }

    @Override
    public void onDestroyView() {
        onDestoryLazy();
        contentView = null;
        super.onDestroyView();
    }

    protected void onDestoryLazy() {
    }
}
