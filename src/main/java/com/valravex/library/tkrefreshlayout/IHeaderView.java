package com.valravex.library.tkrefreshlayout;

import android.view.View;

/**
 * A refresh header shown above the content of a {@link TwinklingRefreshLayout}.
 */
public interface IHeaderView {

    View getView();

    /**
     * @param fraction pulled distance over the refresh height; 1 or more means releasing refreshes
     */
    void onPullingDown(float fraction);

    void startAnim();

    void onFinish();
}
