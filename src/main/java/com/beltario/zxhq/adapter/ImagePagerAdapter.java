package com.beltario.zxhq.adapter;

import android.view.View;

import com.valravex.library.widgit.ViewPagerAdapter;

import java.util.List;

/**
 * Pager over ready-made image pages (the guide screen); the library's ViewPagerAdapter does the
 * work.
 */
public class ImagePagerAdapter extends ViewPagerAdapter {

    /**
     * Views and titles are passed to the library adapter unchanged.
     */
    public ImagePagerAdapter(List<View> views, List<String> titles) {
        super(views, titles);
    }
}
