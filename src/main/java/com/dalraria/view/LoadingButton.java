/*
 * Dims to half opacity and sets the public loading flag while a request is pending, and
 * stopLoading restores both; the view stays enabled throughout.
 */
package com.dalraria.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows it is waiting for a request; callers ignore clicks while loading.
 */
public class LoadingButton extends AppCompatButton {

    public boolean loading = false;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        loading = true;
        setAlpha(0.5f);
    }

    public void stopLoading() {
        loading = false;
        setAlpha(1f);
    }
}
