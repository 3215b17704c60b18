/*
 * Shows the messages of one chat conversation taken from the chat SDK and adds typed text to it as
 * a new message. The list is read once in onCreate and again after each send; the adapter draws
 * from that field, so it has to be replaced before notifyDataSetChanged.
 */
package com.example.talklaw;

import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnefen.dashixiong.activity.R;
import com.valnefen.dashixiong.utils.MyApplication;

/**
 * Chat with one user: the conversation's messages, and a box to send a text.
 */
public class ChatActivity extends Activity {
	// the partner's user name (the conversation's key)
	private String userId;
	private String nickname;
	private String tonickname;
	private EMConversation conversation;
	private List<EMMessage> messages;
	private ChatAdapter adapter;
	private ListView listView;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		MyApplication.getIntance().addactivity(this);
		userId = getIntent().getStringExtra("userId");
		nickname = getIntent().getStringExtra("nickname");
		tonickname = getIntent().getStringExtra("tonickname");
		// Looks up the conversation by the userId extra; if that extra is missing, null is passed
		// to getConversation.
		conversation = EMChatManager.getInstance().getConversation(userId);
		// Every adapter method reads this field, so it has to be set before the adapter is
		// attached below.
		messages = conversation.getAllMessages();

		ImageButton back = (ImageButton) findViewById(R.id.ib_back_chat);
		TextView name = (TextView) findViewById(R.id.tv_name_chat);
		ImageView avatar = (ImageView) findViewById(R.id.iv_avatar_chat);
		listView = (ListView) findViewById(R.id.lv_chat);
		editText = (EditText) findViewById(R.id.et_message_chat);
		Button send = (Button) findViewById(R.id.btn_send_chat);

		name.setText(tonickname);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("toavatarUrl"), avatar);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				// TextUtils.isEmpty is true for empty input, so no blank message is added; text
				// made only of spaces is not empty and goes through.
				if (TextUtils.isEmpty(text)) {
					return;
				}
				conversation.addMessage(new EMMessage(EMChatManager.getInstance().getCurrentUser(), text));
				// Fetches the list again after adding, since the adapter reads only this field,
				// then scrolls to the last row at index size - 1.
				messages = conversation.getAllMessages();
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
				editText.setText("");
			}
		});
	}

	/**
	 * Draws one row per entry of the activity's messages field and reads that field on every call,
	 * so a reassigned list is picked up.
	 */
	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_item, parent, false);
			}
			EMMessage message = messages.get(position);
			TextView sender = (TextView) convertView.findViewById(R.id.tv_sender_chat_item);
			TextView text = (TextView) convertView.findViewById(R.id.tv_text_chat_item);
			// A message whose sender equals userId is labelled with tonickname; any other sender
			// gets nickname.
			sender.setText(TextUtils.equals(message.getFrom(), userId) ? tonickname : nickname);
			text.setText(message.getText());
			return convertView;
		}
	}
}
