/*
 * Declares one callback that receives a name and a file path string.
 */
package com.belsato.own.inteface;

public interface IRefreshThumb {
    void refresh(String name, String path);
}
