/*
 * Binds chat messages to rows showing sender, text and time, over a list it holds by reference.
 * The sender label is "Yo" when the message's sender id equals the current user's. Otherwise it
 * comes from the sender type, so a type 1 message from another user reads "Cliente". addMessage
 * and addMessageList change the held list without any notify call, leaving that to callers.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.event.MessageEvt;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {

    private List<MessageEvt> mMessageEvtList;

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvSender;
        protected TextView tvMessage;
        protected TextView tvReceivedTime;

        protected View mItemView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.mItemView = itemView;
            tvSender = (TextView) itemView.findViewById(R.id.tv_chat_sender);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_chat_message);
            tvReceivedTime = (TextView) itemView.findViewById(R.id.tv_chat_date_time);
        }

        public void setBackgroundColor(int backgroundColor) {
            // The value goes to setBackgroundResource, so callers pass a resource id rather than a
            // color.
            mItemView.setBackgroundResource(backgroundColor);
        }
    }

    public ChatMessageAdapter(List<MessageEvt> messageEvtList) {
        this.mMessageEvtList = messageEvtList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_chat_message, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageEvt messageEvt = mMessageEvtList.get(position);
        if (messageEvt != null) {
            holder.tvMessage.setText(messageEvt.getMessage());
            holder.tvReceivedTime.setText(messageEvt.getUTCTime());
            // The label is reset on every bind because recycled holders may still show another
            // row's label; sender types other than 0, 1 and 2 keep "Yo".
            holder.tvSender.setText("Yo");

            if(Session.getCurrentUserData().getUserId() != messageEvt.getSenderUserId()){
                switch (messageEvt.getSenderType()){
                    case 0:
                        holder.tvSender.setText("Central");
                        break;
                    case 1:
                        holder.tvSender.setText("Cliente");
                        break;
                    case 2:
                        holder.tvSender.setText("Conductor");
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessageEvtList.size();
    }

    public void addMessage(MessageEvt messageEvt) {
        // Appending changes whatever list was given, such as the session message list.
        messageEvt.setReceivedTime(System.currentTimeMillis());
        mMessageEvtList.add(messageEvt);
    }
    public void addMessageList(List<MessageEvt> messageEvtList) {
        // Only the reference is replaced; callers must notify or request a layout for the change
        // to show.
        this.mMessageEvtList = messageEvtList;
    }

}
