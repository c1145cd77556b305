package com.valravex.library.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: builds its view once, then shows the data of a position in it.
 */
public interface Holder<T> {

    /**
     * Called once per holder, before any UpdateUI.
     */
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
