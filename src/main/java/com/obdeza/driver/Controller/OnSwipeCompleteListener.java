/*
 * Declares two callbacks, onSwipe_Forward and onSwipe_Reverse, each taking a Swipe_Button_View.
 */
package com.obdeza.driver.Controller;

import com.obdeza.driver.View.Swipe_Button_View;

public interface OnSwipeCompleteListener {

    void onSwipe_Forward(Swipe_Button_View swipe_button_view);
    void onSwipe_Reverse(Swipe_Button_View swipe_button_view);
}
