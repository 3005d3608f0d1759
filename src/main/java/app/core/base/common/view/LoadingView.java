/*
 * Declares the show and hide calls of a screen's loading indicator.
 */
package app.core.base.common.view;

/**
 * A screen that can show and hide its loading state.
 */
public interface LoadingView {
    void showLoading();

    void hideLoading();
}
