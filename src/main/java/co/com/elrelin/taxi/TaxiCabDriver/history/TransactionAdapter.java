/*
 * Binds account transactions to cards that show each transaction's time, balance, state and type.
 * State codes are turned into Spanish labels, and the type picks both its label and the text color
 * of all four fields. The adapter holds the given list without copying it, so it shows whatever
 * that list holds when a row is bound.
 */
package co.com.elrelin.taxi.TaxiCabDriver.history;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabDriver.R;
import co.com.elrelin.taxi.TaxiCabDriver.common.Utilities;
import co.com.elrelin.taxi.TaxiCabDriver.dataTransferObject.AccountTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * Held as given; getItemCount and onBindViewHolder read it directly.
     */
    private List<AccountTransaction> transactions;
    public TransactionAdapter(List<AccountTransaction> transactions) {
            this.transactions = transactions;
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        @Override
        public void onBindViewHolder(TransactionViewHolder transactionViewHolder, int i) {
            AccountTransaction transaction = transactions.get(i);
            // The pattern ends in a space, and the time is shown in the device's default time
            // zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

            // States other than PENDING and CLEARED show an empty label.
            String stateLabel="";
            // Types other than WITHDRAW and VOUCHER_PAYMENT leave the type label empty.
            String type="";
            switch (transaction.getState()) {
                case "PENDING":
                    stateLabel = "Pendiente";
                    break;
                case "CLEARED":
                    stateLabel = "Aprobado";
                    break;
            }


            // Only these two types set the colors. A recycled holder bound to any other type keeps
            // whatever colors it had before.
            switch (transaction.getType()) {
                case "WITHDRAW":
                    type = "Retiro";
                    // Withdrawals are drawn in red and voucher payments in dark grey, across all
                    // four fields.
                    transactionViewHolder.transactionTime.setTextColor(Color.parseColor("#AC1212"));
                    transactionViewHolder.transactionTime.requestLayout();
                    transactionViewHolder.balance.setTextColor(Color.parseColor("#AC1212"));
                    transactionViewHolder.balance.requestLayout();
                    transactionViewHolder.state.setTextColor(Color.parseColor("#AC1212"));
                    transactionViewHolder.state.requestLayout();
                    transactionViewHolder.type.setTextColor(Color.parseColor("#AC1212"));
                    transactionViewHolder.type.requestLayout();
                    break;

                case "VOUCHER_PAYMENT":
                    type = "Pago de vale";
                    transactionViewHolder.transactionTime.setTextColor(Color.parseColor("#3A3939"));
                    transactionViewHolder.transactionTime.requestLayout();
                    transactionViewHolder.balance.setTextColor(Color.parseColor("#3A3939"));
                    transactionViewHolder.balance.requestLayout();
                    transactionViewHolder.state.setTextColor(Color.parseColor("#3A3939"));
                    transactionViewHolder.state.requestLayout();
                    transactionViewHolder.type.setTextColor(Color.parseColor("#3A3939"));
                    transactionViewHolder.type.requestLayout();
                    break;
            }

            // getTimeStamp is read as epoch milliseconds.
            transactionViewHolder.transactionTime.setText(df.format(new Date(transaction.getTimeStamp())));
            transactionViewHolder.balance.setText(Utilities.getFormart().format(transaction.getBalance()));
            transactionViewHolder.state.setText(stateLabel);
            transactionViewHolder.type.setText(type);

        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // material_image_transaction must contain the four TextViews that the holder looks up.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.material_image_transaction, viewGroup, false);

            return new TransactionViewHolder(itemView);
        }

        /**
         * Looks up the four TextViews once when the card is created, so binding does not search
         * the layout again.
         */
        public static class TransactionViewHolder extends RecyclerView.ViewHolder {
            protected TextView transactionTime;
            protected TextView balance;
            protected TextView state;
            protected TextView type;


            public TransactionViewHolder(View v) {
                super(v);
               transactionTime =  (TextView) v.findViewById(R.id.transaction_time);
               balance = (TextView)  v.findViewById(R.id.balance);
                state = (TextView)  v.findViewById(R.id.state);
                type = (TextView)  v.findViewById(R.id.type);

            }
        }
}
