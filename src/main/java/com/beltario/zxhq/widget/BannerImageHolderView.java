package com.beltario.zxhq.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.convenientbanner.holder.Holder;

/**
 * One page of the home banner: an image view showing the banner picture at the given URL.
 */
public class BannerImageHolderView implements Holder<String> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        // createView runs before UpdateUI, which draws into this view; each banner page has its
        // own holder.
        mImageView = new ImageView(context);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String url) {
        AppConstant.showImageXY(context, url, mImageView);
    }
}
