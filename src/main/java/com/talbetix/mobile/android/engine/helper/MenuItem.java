/*
 * Holds a menu entry's icon resource, title and tag, and runs the entry's Runnable when the item
 * is clicked.
 */
package com.talbetix.mobile.android.engine.helper;

public class MenuItem {

    private String title;
    private String tag;
    private int ico_res;
    private Runnable action;

    public MenuItem(int ico_res, String title, String tag, Runnable action){
        this.ico_res = ico_res;
        this.title = title;
        this.tag = tag;
        this.action = action;
    }

    /**
     * Runs the action on the calling thread. The action can only be set in the constructor, so
     * passing null there makes this call throw.
     */
    public void onItemClick() {
        action.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIco_res() {
        return ico_res;
    }

    public void setIco_res(int ico_res) {
        this.ico_res = ico_res;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
