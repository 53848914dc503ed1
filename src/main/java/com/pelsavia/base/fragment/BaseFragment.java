/*
 * Inflates the fragment's layout by resource id and binds it to VB, the binding class named in the
 * subclass's generic superclass. The class is found through BaseActivity.bindingClass and bound
 * with its static bind(View). The three init hooks run once the view exists, so binding is already
 * set for them. Loading dialogs go to the host activity when it is a BaseActivity; otherwise these
 * calls do nothing.
 */
package com.pelsavia.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelsavia.base.activity.BaseActivity;

/**
 * A fragment over the view binding VB of {@link #getLayoutId()}: once its view exists, calls
 * {@link #initView()}, {@link #initData()} and {@link #initListeners()} in that order.
 */
public abstract class BaseFragment<VB> extends Fragment {
    protected VB binding;

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        binding = bind(root);
        return root;
    }

    @SuppressWarnings("unchecked")
    private VB bind(View root) {
        try {
            // The layout id and VB must describe the same layout; a reflection failure is rethrown
            // as IllegalStateException.
            return (VB) BaseActivity.bindingClass(getClass()).getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initListeners();
    }

    public void setOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void showLoading(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showLoadingDialog(message);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).hideDialog();
        }
    }
}
