/*
 * Binds chat messages to rows of list_chat. The other user's messages go on the left and the
 * stored user's on the right; the two are told apart by comparing each message's user name with
 * the email of the user read from DBUser, ignoring case. Two fixed typing texts are never drawn as
 * bubbles. When the other user has sent one, the shared Chat.isread label shows "Dilihat". Every
 * getView call reads the user from the database again, rescans the whole list and resets each
 * view's visibility, so recycled rows carry no state from an earlier message.
 */
package com.obdeza.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeza.driver.Chat;
import com.obdeza.driver.R;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.ChatModel;
import com.obdeza.driver.model.User;

import java.util.List;
import java.util.Timer;

public class ChatAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatModel> chatList;
    private Timer timer;
    private final long DELAY = 3000;

    public ChatAdapter(Activity activity, List<ChatModel> chatList) {
        this.activity = activity;
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(inflater == null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_chat, null);
        }

        final TextView textChat = convertView.findViewById(R.id.textChat);
        ImageView imgChat = convertView.findViewById(R.id.imgChat);
        ImageView imgChat2 = convertView.findViewById(R.id.imgChat2);
        ImageView imgChecklist = convertView.findViewById(R.id.imgChecklist);
        ImageView imgChecklist2 = convertView.findViewById(R.id.imgChecklist2);
        TextView textTime = convertView.findViewById(R.id.textTime);
        LinearLayout llChat = convertView.findViewById(R.id.llChat);
        LinearLayout llChatSub = convertView.findViewById(R.id.llChatSub);

        ChatModel chat = chatList.get(i);

        // A new DBUser is opened and queried on every row binding, so scrolling repeats this
        // lookup for each row shown.
        DBUser db = new DBUser(activity);
        User user = db.findUser();

        // Chat.isread is one view for the whole screen, so every row sets it from the whole list,
        // not from itself: shown while the other user has one of the typing texts in the chat.
        Chat.isread.setVisibility(View.GONE);
        // Each call walks the full list, so binding n rows costs n×n checks; for 50 messages a
        // full pass makes 2,500 comparisons.
        for (ChatModel c : chatList) {
            if (!c.getUserName().equalsIgnoreCase(user.getEmail()) && (c.getMessage().equalsIgnoreCase("sedang mengetik...") || c.getMessage().equalsIgnoreCase("sudah mengetik..."))) {
                Chat.isread.setVisibility(View.VISIBLE);
                Chat.isread.setText("Dilihat");
            }
        }

        if (!chat.getUserName().equalsIgnoreCase(user.getEmail())) {
            // Every view's visibility is set explicitly in both branches because a recycled row
            // may still hold the layout of a message from the other side.
            llChat.setGravity(Gravity.LEFT);
            textChat.setBackgroundResource(R.drawable.bg_chat_other);
            textChat.setTextColor(activity.getResources().getColor(R.color.hitam));
            llChat.setVisibility(View.VISIBLE);
            llChatSub.setVisibility(View.VISIBLE);
            textChat.setVisibility(View.VISIBLE);
            textTime.setVisibility(View.VISIBLE);
            imgChecklist.setVisibility(View.GONE);
            imgChecklist2.setVisibility(View.GONE);
            imgChat.setVisibility(View.GONE);
            imgChat2.setVisibility(View.VISIBLE);

            // The other user's typing text leaves no bubble in its row; its only visible effect is
            // the "Dilihat" label set by the loop above.
            if (chat.getMessage().equalsIgnoreCase("sedang mengetik...") || chat.getMessage().equalsIgnoreCase("sudah mengetik...")) {
                llChat.setVisibility(View.GONE);
                llChatSub.setVisibility(View.GONE);
                textChat.setVisibility(View.GONE);
                textTime.setVisibility(View.GONE);
            } else {
                // The time colour is set again on every binding, along with the text, so a
                // recycled row always ends up grey here.
                textChat.setText(chat.getMessage());
                textTime.setText(chat.getTime());
                textTime.setTextColor(activity.getResources().getColor(R.color.abu_abu));
            }
        } else {
            // Own messages mirror the other branch: they are right-aligned, use the own bubble
            // background with white text, and show imgChat instead of imgChat2.
            llChat.setGravity(Gravity.RIGHT);
            textChat.setBackgroundResource(R.drawable.bg_chat_myself);
            textChat.setTextColor(activity.getResources().getColor(R.color.putih));
            llChat.setVisibility(View.VISIBLE);
            llChatSub.setVisibility(View.VISIBLE);
            textChat.setVisibility(View.VISIBLE);
            textTime.setVisibility(View.VISIBLE);
            imgChecklist.setVisibility(View.GONE);
            imgChecklist2.setVisibility(View.GONE);
            imgChat2.setVisibility(View.GONE);
            imgChat.setVisibility(View.VISIBLE);

            // For own messages these texts only hide the bubble and don't count for Chat.isread.
            // Any text from a previous binding stays hidden in the row.
            if (chat.getMessage().equalsIgnoreCase("sedang mengetik...") || chat.getMessage().equalsIgnoreCase("sudah mengetik...")) {
                llChat.setVisibility(View.GONE);
                llChatSub.setVisibility(View.GONE);
                textChat.setVisibility(View.GONE);
                textTime.setVisibility(View.GONE);

            } else {
                textChat.setText(chat.getMessage());
                textTime.setText(chat.getTime());
                textTime.setTextColor(activity.getResources().getColor(R.color.abu_abu));
            }
        }
        return convertView;
    }
}
