package com.valravex.library.convenientbanner.listener;

/**
 * Click on a banner page; position is the index in the data list.
 */
public interface OnItemClickListener {

    /**
     * Every looping copy of a page gives the same index, 0 to count-1.
     */
    void onItemClick(int position);
}
