/*
 * Base of the screens: it builds the content view, calls the set-up hooks in a fixed order, and
 * offers one reused progress dialog for loading.
 */
package com.app.micai.tianwen.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ComponentActivity;

/**
 * Every screen: sets the view that createContentView builds, then runs the hooks in order.
 */
public abstract class BaseActivity extends ComponentActivity {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createContentView runs first, so the hooks after it can use the binding that a subclass
        // stores there.
        setContentView(createContentView());
        initPresenter();
        initView();
        initData();
        initListeners();
        onStartup();
    }

    public abstract View createContentView();

    public void initPresenter() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    public void onStartup() {
    }

    public void showLoading() {
        // Created on first use and then reused, so repeated shows never stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
