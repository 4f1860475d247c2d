package com.belsato.hapseemate.listener;

import android.widget.TextView;

/**
 * What a cart row asks its screen to do with its item (a CartData.CartItem or CartComboItem).
 */
public interface CartActionListener {
    void confirmDelete(Object o);

    void increaseQuantity(Object o, TextView textView);

    void decreaseQuantity(Object o, TextView textView);

    void setItemSelected(Object o, boolean selected);
}
