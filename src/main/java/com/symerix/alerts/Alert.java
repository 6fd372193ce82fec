package com.symerix.alerts;

/**
 * An account alert: its type (0 mail, 1 phone, 2 address, 3 birth date, 4 card PIN) picks the
 * icon and the tap action.
 */
class Alert {

    private final int type;
    private final String title;
    private final String text;

    Alert(int type, String title, String text) {
        this.type = type;
        this.title = title;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
