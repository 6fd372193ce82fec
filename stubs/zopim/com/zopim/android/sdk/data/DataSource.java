// Stand-in for the Zopim chat SDK's chat data source (the SDK is not served); written from the app's calls.
// Holds the chat log in memory, keyed in arrival order, and hands a copy to every observer on each change.
package com.zopim.android.sdk.data;

import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.items.RowItem;

import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataSource {
    private final TreeMap<String, RowItem<?>> chatLog = new TreeMap<>();
    private final List<ChatItemsObserver> observers = new CopyOnWriteArrayList<>();

    public void addChatLogObserver(ChatItemsObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void deleteChatLogObserver(ChatItemsObserver observer) {
        observers.remove(observer);
    }

    public synchronized TreeMap<String, RowItem<?>> getChatLog() {
        return new TreeMap<>(chatLog);
    }

    public void addChatItem(RowItem<?> item) {
        TreeMap<String, RowItem<?>> log;
        synchronized (this) {
            chatLog.put(String.format(Locale.ROOT, "%010d", chatLog.size()), item);
            log = new TreeMap<>(chatLog);
        }
        for (ChatItemsObserver observer : observers) observer.updateChatItems(log);
    }
}
