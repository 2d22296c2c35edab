/*
 * Declares two callbacks for moving a paged view forward or back.
 */
package com.minerix.boosteragro.controllers.fields.share.listener;

public interface ViewPagerChangeListener
{
    void goToNextPage();
    
    void goToPreviousPage();
}
