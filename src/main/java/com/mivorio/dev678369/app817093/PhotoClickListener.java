/*
 * Callback that receives the position of the clicked item.
 */
package com.mivorio.dev678369.app817093;

public interface PhotoClickListener
{
    void onItemClick(int position);
}
