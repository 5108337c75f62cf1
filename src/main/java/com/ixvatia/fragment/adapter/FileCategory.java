/*
 * Selection categories; ShareList keeps one list per constant, and the send screen gathers them in
 * this order.
 */
package com.ixvatia.fragment.adapter;

public enum FileCategory {
    Apk, Doc, Other
}
