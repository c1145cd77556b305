package com.valravex.library.tkrefreshlayout;

import android.view.View;

/**
 * A load-more view shown below the content of a {@link TwinklingRefreshLayout} while loading.
 */
public interface IBottomView {

    View getView();

    void startAnim();

    void onFinish();
}
