package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.api.response.PaymentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment options sent to PaymentListActivity as the "extra_payment" Intent extra.
 */
public class PaymentParcelable implements Parcelable {

    private List<PaymentItem> paymentItemList;

    public PaymentParcelable() {
    }

    protected PaymentParcelable(Parcel in) {
        // A list written as null by writeTypedList comes back as null, not as an empty list.
        paymentItemList = in.createTypedArrayList(PaymentItem.CREATOR);
    }

    public static final Creator<PaymentParcelable> CREATOR = new Creator<PaymentParcelable>() {
        @Override
        public PaymentParcelable createFromParcel(Parcel in) {
            return new PaymentParcelable(in);
        }

        @Override
        public PaymentParcelable[] newArray(int size) {
            return new PaymentParcelable[size];
        }
    };

    public List<PaymentItem> getPaymentItemList() {
        return paymentItemList;
    }

    public void setPaymentItemList(List<PaymentItem> paymentItemList) {
        // Copies the list, so later changes the caller makes to its own list do not reach this
        // one. Null stays null.
        this.paymentItemList = paymentItemList == null ? null : new ArrayList<>(paymentItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(paymentItemList);
    }
}
