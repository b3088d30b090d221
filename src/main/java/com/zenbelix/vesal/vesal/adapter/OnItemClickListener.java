/*
 * Callback contract that passes a tapped item's position to a listener.
 */
package com.zenbelix.vesal.vesal.adapter;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
