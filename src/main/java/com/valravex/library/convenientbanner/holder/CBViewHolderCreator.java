package com.valravex.library.convenientbanner.holder;

/**
 * Makes a new page holder for a ConvenientBanner.
 */
public interface CBViewHolderCreator<H extends Holder> {

    /**
     * Called for every page the banner instantiates; return a new holder each time.
     */
    H createHolder();
}
