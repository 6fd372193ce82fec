/*
 * Holds one account list row: a title, a drawable resource id and a count. AccountAdapter shows
 * the count only when it is above zero, so the two-argument constructor's zero means no count is
 * shown.
 */
package com.symerix.account;

/**
 * Class to manage account option to show in account activity
 */

class AccountOption {

    private String title;
    private int number;
    private int resourceIcon;

    public AccountOption(String title, int resourceIcon) {
        this.number = 0;
        this.title = title;
        this.resourceIcon = resourceIcon;
    }

    /**
     * Use this form to show a count beside the title, for example 3 displays "3".
     */
    public AccountOption(String title, int resourceIcon, int number) {
        this.number = number;
        this.title = title;
        this.resourceIcon = resourceIcon;
    }

    public int getNumber() {
        return number;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setNumber(int mNumber) {
        this.number = mNumber;
    }

    public void setResourceIcon(int resourceIcon) {
        this.resourceIcon = resourceIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
