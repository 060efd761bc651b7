/*
 * Carries one title string, fixed at construction because there is no setter.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class SetActionBarTitleEvent {

    private String title;

    public SetActionBarTitleEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
