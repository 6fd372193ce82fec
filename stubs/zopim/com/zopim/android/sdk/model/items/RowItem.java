// Stand-in for the Zopim chat SDK's chat log item (the SDK is not served); written from the app's calls.
// T is the type of the item's content (a message text).
package com.zopim.android.sdk.model.items;

public class RowItem<T> {
    public enum Type { AGENT_MESSAGE, VISITOR_MESSAGE }

    private final Type type;
    private final String displayName;
    private final T data;

    public RowItem(Type type, String displayName, T data) {
        this.type = type;
        this.displayName = displayName;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return (displayName == null || displayName.isEmpty() ? "" : displayName + ": ") + data;
    }
}
