/*
 * Shows the predefined replies as cards, each with the message body in the session's current
 * language. A null list counts as zero rows, so the adapter can be built before the replies arrive
 * and replaced once they do. Card and text styling is applied once per holder when it is created,
 * not on each bind.
 */
package co.com.elrelin.taxi.TaxiCabDriver;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.common.Session;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.response.PredefinedMessage;

import java.util.List;

public class ChatPredefinedMessageAdapter extends RecyclerView.Adapter<ChatPredefinedMessageAdapter.MessageViewHolder> {

    private List<PredefinedMessage> mPredefinedMessages;

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvMessage;
        private CardView cardView;
        private Integer predefinedMessageId;

        public Integer getPredefinedMessageId() {
            return predefinedMessageId;
        }

        public void setPredefinedMessageId(Integer predefinedMessageId) {
            this.predefinedMessageId = predefinedMessageId;
        }

        public MessageViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            cardView.setCardBackgroundColor(Color.parseColor("#646464"));

            tvMessage = (TextView) itemView.findViewById(R.id.msg_predefined);
            tvMessage.setTextColor(Color.WHITE);
            tvMessage.setTextSize(25);

        }

    }

    public ChatPredefinedMessageAdapter(List<PredefinedMessage> predefinedMessages) {
        this.mPredefinedMessages = predefinedMessages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_chat_predefined_messages, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        PredefinedMessage message = mPredefinedMessages.get(position);
        // The body map is looked up by the language from Session.getCurrentLanguaje, and that
        // entry's text is shown.
        holder.tvMessage.setText(message.getBodyMap().get(Session.getCurrentLanguaje()).toString());
        // The row position is what the holder stores under predefinedMessageId.
        holder.setPredefinedMessageId(position);
    }

    @Override
    public int getItemCount() {
        // Null means the replies have not arrived yet, which gives an empty list.
        return mPredefinedMessages == null ? 0 : mPredefinedMessages.size();
    }

}
