package com.fenranix.auth.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenranix.auth.model.IabModel;
import com.google.gson.annotations.SerializedName;

/**
 * One payment option: its name, a web page to pay on (empty for Google Play billing) and, for
 * Google Play, the purchase to start.
 */
public class PaymentItem implements Parcelable {

    @SerializedName("payment_name")
    private String paymentName;
    @SerializedName("payment_link")
    private String paymentLink;
    @SerializedName("iab_model")
    private IabModel iabModel;

    public PaymentItem() {
    }

    /**
     * Reads in the order writeToParcel writes: name, link, model. Changing one side alone mixes up
     * the fields.
     */
    protected PaymentItem(Parcel in) {
        paymentName = in.readString();
        paymentLink = in.readString();
        // IabModel's class loader is needed to rebuild the nested Parcelable.
        iabModel = in.readParcelable(IabModel.class.getClassLoader());
    }

    public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
        @Override
        public PaymentItem createFromParcel(Parcel in) {
            return new PaymentItem(in);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            return new PaymentItem[size];
        }
    };

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public IabModel getIabModel() {
        return iabModel;
    }

    public void setIabModel(IabModel iabModel) {
        this.iabModel = iabModel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentName);
        dest.writeString(paymentLink);
        // The flags are passed on to the nested IabModel.
        dest.writeParcelable(iabModel, flags);
    }
}
