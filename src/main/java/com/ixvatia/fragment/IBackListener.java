package com.ixvatia.fragment;

public interface IBackListener {
    /**
     * @return true when the page has handled Back itself.
     */
    boolean onBackPressed();
}
