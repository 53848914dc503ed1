package com.pelsavia.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.BarUtils;
import com.pelsavia.base.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A screen over the view binding VB: inflates it under the shared title bar, then calls
 * {@link #initView()} and {@link #onEvent()}. Back presses (the system's and the title bar's)
 * go to {@link #onHandleOnBackPressed()}; unless it consumes them, the screen finishes.
 */
public abstract class BaseActivity<VB> extends AppCompatActivity {
    public VB mBinding;
    public ImageView mIvLeftBack;
    public TextView mTvCenterTitle;
    public TextView mTvRightSubTitle;
    private Dialog loadingDialog;
    private int loadingCount;

    public abstract void initView();

    public abstract void onEvent();

    /** True consumes the back press; false lets the screen finish. */
    public boolean onHandleOnBackPressed() {
        return false;
    }

    /** False: the screen draws its own title bar. */
    public boolean isShowActionBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = inflateBinding(getClass(), getLayoutInflater());
        View content = bindingRoot(mBinding);
        if (isShowActionBar()) {
            LinearLayout page = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_base_page, null);
            mIvLeftBack = page.findViewById(R.id.iv_left_back);
            mTvCenterTitle = page.findViewById(R.id.tv_center_title);
            mTvRightSubTitle = page.findViewById(R.id.tv_right_sub_title);
            page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content = page;
            click(mIvLeftBack, v -> getOnBackPressedDispatcher().onBackPressed());
        }
        setContentView(content);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabled while the screen decides, so a screen that calls super.onBackPressed()
                // reaches the default (finish) instead of coming back here.
                setEnabled(false);
                if (!onHandleOnBackPressed() && !isFinishing()) {
                    getOnBackPressedDispatcher().onBackPressed();
                }
                setEnabled(true);
            }
        });
        initView();
        onEvent();
    }

    /** Inflates the binding class that {@code type}'s generic superclass names. */
    @SuppressWarnings("unchecked")
    static <B> B inflateBinding(Class<?> type, LayoutInflater inflater) {
        try {
            return (B) bindingClass(type).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view binding class that {@code type}'s generic superclass names. */
    public static Class<?> bindingClass(Class<?> type) {
        Type superclass = type.getGenericSuperclass();
        while (!(superclass instanceof ParameterizedType)) {
            superclass = ((Class<?>) superclass).getGenericSuperclass();
        }
        return (Class<?>) ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    static View bindingRoot(Object binding) {
        try {
            return (View) binding.getClass().getMethod("getRoot").invoke(binding);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTvCenterTitle != null) {
            mTvCenterTitle.setText(title);
        }
    }

    public void showRightTv(boolean show) {
        mTvRightSubTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTvText(String text) {
        mTvRightSubTitle.setText(text);
    }

    public void setRightTvTextSize(int sp) {
        mTvRightSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /** Makes room for the status bar above a screen's own header. */
    public void setViewHeight(View header) {
        int statusBar = BarUtils.getStatusBarHeight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBar;
            header.setLayoutParams(params);
        }
        header.setPadding(header.getPaddingLeft(), header.getPaddingTop() + statusBar, header.getPaddingRight(), header.getPaddingBottom());
    }

    public void click(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public void visible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void gone(View view) {
        view.setVisibility(View.GONE);
    }

    /** Shows the modal loading dialog; "" shows the default text. Each show wants one hideDialog. */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        ((TextView) loadingDialog.findViewById(R.id.tv_loading_message))
                .setText(TextUtils.isEmpty(message) ? getString(R.string.loading) : message);
        loadingCount++;
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideDialog() {
        loadingCount = Math.max(0, loadingCount - 1);
        if (loadingCount == 0) {
            hideDialogForce();
        }
    }

    /** Hides the loading dialog however many shows are pending. */
    public void hideDialogForce() {
        loadingCount = 0;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideDialogForce();
        super.onDestroy();
    }
}
