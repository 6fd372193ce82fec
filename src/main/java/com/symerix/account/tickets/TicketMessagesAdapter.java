/*
 * Draws each TicketMessage as one bubble row, reusing convertView when the list supplies one.
 * Alignment and background depend only on whether the message's origin equals the user origin
 * constant.
 */
package com.symerix.account.tickets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerix.R;

import java.util.ArrayList;

/**
 * Binds the ticket conversation: the user's messages on the right, the agents' on the left.
 */
class TicketMessagesAdapter extends ArrayAdapter<TicketMessage> {

	public TicketMessagesAdapter(Context context, int resource, ArrayList<TicketMessage> messages) {
		// getView builds every row itself, so the resource id is not used.
		super(context, resource, messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View workingView = convertView;
		// Inflation happens only when there is no recycled row; attachToRoot is false because the
		// ListView adds the returned view itself.
		if (workingView == null) {
			workingView = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket_message, parent, false);
		}
		TicketMessage message = getItem(position);
		// Any origin other than the user constant goes on the left with the grey background.
		boolean fromUser = message.getOrigin() == TicketMessage.TICKET_MESSAGE_ORIGIN_USER;

		LinearLayout bubble = (LinearLayout) workingView.findViewById(R.id.ll_row_ticket_message);
		// Gravity and background are set on every call, in both branches, because a recycled row
		// may still carry the other side's styling.
		bubble.setGravity(fromUser ? Gravity.END : Gravity.START);
		bubble.setBackgroundResource(fromUser ? R.color.White : R.color.Grey7);

		((TextView) workingView.findViewById(R.id.tv_row_ticket_message_name)).setText(message.getName());
		((TextView) workingView.findViewById(R.id.tv_row_ticket_message_text)).setText(message.getText());
		((TextView) workingView.findViewById(R.id.tv_row_ticket_message_date)).setText(message.getDate());
		return workingView;
	}
}
