// Stand-in for the Zopim chat SDK's ChatItemsObserver (the SDK is not served); written from the app's calls.
// updateChatItems gets the whole log on the thread that changed it.
package com.zopim.android.sdk.data.observers;

import android.content.Context;

import com.zopim.android.sdk.model.items.RowItem;

import java.util.TreeMap;

public abstract class ChatItemsObserver {
    public ChatItemsObserver(Context context) {
    }

    public abstract void updateChatItems(TreeMap<String, RowItem<?>> chatItems);
}
