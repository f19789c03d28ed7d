package com.cylalix.eschoolbag.mobclass.ui.honor.adapter;

/**
 * What a board row tells its host: a long press (start selecting) and a tap outside selecting.
 */
public interface IHonorListener {
    void onLongClick();

    void onClick(String id);
}
