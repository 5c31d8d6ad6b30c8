/*
 * Shows a list of payment options followed by a single warning row in a RecyclerView. setData
 * supplies the list, and getItemCount and getItemViewType derive the layout from it: every
 * position below the list size is a payment row, and the one extra last position is the warning.
 * onBindViewHolder fills each payment row with its name and makes a tap pass the item's link and
 * IabModel to the registered OnClickListener. The warning row shows a localized string.
 */
package com.fenranix.auth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.R;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.utils.LocaleManager;

import java.util.List;

public class PaymentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and used by onCreateViewHolder to pick a layout.
     */
    private static final int ITEM_BTN = 1;
    private static final int WARNING = 2;

    private Context mContext;
    private List<PaymentItem> paymentModelList;
    private OnClickListener onClickListener;

    public PaymentItemAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any other type, which getItemViewType can only report as WARNING, gets the description
        // layout.
        if (viewType == ITEM_BTN) {
            return new PaymentItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout, parent, false));
        } else {
            return new WarningDescriptionHolder(LayoutInflater.from(mContext).inflate(R.layout.description_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PaymentItemHolder) {
            final PaymentItemHolder paymentItemHolder = ((PaymentItemHolder)holder);
            // The position is always below the list size here, because the last position is given
            // the warning type.
            final PaymentItem item = paymentModelList.get(position);

            paymentItemHolder.itemDescription.setText(item.getPaymentName());
            // The item is captured on each bind, so a recycled holder gets a listener for its new
            // item. setOnClickListener must be called before a row is tapped, because onClick is
            // called without a null check.
            paymentItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(item.getPaymentLink(), item.getIabModel());
                }
            });
        } else {
            WarningDescriptionHolder warningDescriptionHolder = ((WarningDescriptionHolder)holder);
            warningDescriptionHolder.warningTextView.setText(LocaleManager.getLocalizedResources(mContext).getString(R.string.warning_product_signal));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row holds the warning: a 3-item list gives 4 rows, with the fourth as the
        // warning. setData must run before the RecyclerView asks for the count, because the list
        // starts unset.
        return paymentModelList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position equal to the list size is the warning, for example position 3 in a
        // 3-item list.
        if (position == paymentModelList.size()) {
            return WARNING;
        }
        return ITEM_BTN;
    }

    public void setData(List<PaymentItem> data) {
        // The list is kept by reference and every row is rebound, since no per-item change is
        // reported.
        this.paymentModelList = data;
        notifyDataSetChanged();
    }

    class PaymentItemHolder extends RecyclerView.ViewHolder {
        private TextView itemDescription;

        public PaymentItemHolder(@NonNull View itemView) {
            super(itemView);
            itemDescription = itemView.findViewById(R.id.item_text);
        }
    }

    class WarningDescriptionHolder extends RecyclerView.ViewHolder{
        private TextView warningTextView;

        public WarningDescriptionHolder(View itemView) {
            super(itemView);
            warningTextView = itemView.findViewById(R.id.warningTextView);
        }
    }

    public interface OnClickListener{
        void onClick(String paymentUrl, IabModel iabModel);
    }

    public void setOnClickListener(OnClickListener listener){
        onClickListener = listener;
    }
}
