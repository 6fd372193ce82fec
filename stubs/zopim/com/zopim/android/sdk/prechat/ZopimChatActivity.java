// Stand-in for the Zopim chat SDK's chat screen (the SDK and its chat service are not served); written from the app's
// calls. It shows the chat log and lets the visitor add messages to it; no agent can answer. The views are built in
// code with the ids the app looks up: R.id.root_container (RelativeLayout) and R.id.toolbar (the support action bar).
package com.zopim.android.sdk.prechat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

import com.symerix.R;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.data.observers.ChatItemsObserver;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.RowItem;

import java.util.TreeMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ZopimChatActivity extends AppCompatActivity {
    private ArrayAdapter<RowItem<?>> adapter;
    private final ChatItemsObserver observer = new ChatItemsObserver(this) {
        @Override
        public void updateChatItems(TreeMap<String, RowItem<?>> chatItems) {
            runOnUiThread(() -> show(chatItems));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        root.setId(R.id.root_container);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        LinearLayout input = new LinearLayout(this);
        input.setId(View.generateViewId());
        EditText text = new EditText(this);
        ImageButton send = new ImageButton(this);
        send.setImageResource(android.R.drawable.ic_menu_send);
        input.addView(text, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f));
        input.addView(send);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(input, params);

        ListView list = new ListView(this);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        params.addRule(RelativeLayout.ABOVE, input.getId());
        root.addView(list, params);

        setContentView(root);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerArrowDrawable upArrow = new DrawerArrowDrawable(toolbar.getContext());
        upArrow.setProgress(1f);
        toolbar.setNavigationIcon(upArrow);

        // Unlike the SDK's chat screen, which sends the visitor's message to the chat service,
        // this stub only appends it to the in-memory log, so no agent reply ever comes back.
        send.setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            if (message.isEmpty()) return;
            text.setText("");
            VisitorInfo visitor = ZopimChat.getVisitorInfo();
            ZopimChatApi.getDataSource().addChatItem(
                    new RowItem<>(RowItem.Type.VISITOR_MESSAGE, visitor == null ? null : visitor.getName(), message));
        });
        show(ZopimChatApi.getDataSource().getChatLog());
        ZopimChatApi.getDataSource().addChatLogObserver(observer);
    }

    private void show(TreeMap<String, RowItem<?>> chatItems) {
        adapter.clear();
        adapter.addAll(chatItems.values());
    }

    @Override
    public void onBackPressed() {
        onChatEnded();
    }

    /** Called when the visitor leaves the chat; ends the screen. */
    public void onChatEnded() {
        finish();
    }

    @Override
    protected void onDestroy() {
        ZopimChatApi.getDataSource().deleteChatLogObserver(observer);
        super.onDestroy();
    }
}
