package com.fenranix.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One in-app purchase request: the product, whether the game sells it only through Google Play
 * ("standalone"), the game's extra data and the game id. It travels inside PaymentItem and
 * PaymentParcelable to the payment list screen.
 */
public class IabModel implements Parcelable {

    /**
     * Fields start as "", so a model whose fields were never set parcels empty strings. A setter
     * given null stores null, and the parcel carries that null through.
     */
    private String productId = "";
    private String standAlone = "";
    private String extra = "";
    private String gameId = "";

    public IabModel() {
    }

    /**
     * Reads in the exact order writeToParcel writes: productId, standAlone, extra, gameId.
     * Changing one order without the other swaps the fields.
     */
    protected IabModel(Parcel in) {
        productId = in.readString();
        standAlone = in.readString();
        extra = in.readString();
        gameId = in.readString();
    }

    public static final Creator<IabModel> CREATOR = new Creator<IabModel>() {
        @Override
        public IabModel createFromParcel(Parcel in) {
            return new IabModel(in);
        }

        @Override
        public IabModel[] newArray(int size) {
            return new IabModel[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getStandAlone() {
        return standAlone;
    }

    public void setStandAlone(String standAlone) {
        this.standAlone = standAlone;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(productId);
        dest.writeString(standAlone);
        dest.writeString(extra);
        dest.writeString(gameId);
    }
}
