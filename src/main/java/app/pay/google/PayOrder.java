/*
 * Carries an order between components as a Parcelable or as a Serializable.
 */
package app.pay.google;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** An order the game pays for. */
public class PayOrder implements Parcelable, Serializable {
    public String orderId;
    public String productId;
    public String userId;
    public String extraInfo;
    public String sku;
    public String currency;
    public long priceMicros;
    public String purchaseToken;
    public boolean pending;

    public PayOrder() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * place in both.
     */
    protected PayOrder(Parcel in) {
        orderId = in.readString();
        productId = in.readString();
        userId = in.readString();
        extraInfo = in.readString();
        sku = in.readString();
        currency = in.readString();
        priceMicros = in.readLong();
        purchaseToken = in.readString();
        // pending travels as an int: it is written as 1 or 0, and any nonzero value reads back as
        // true.
        pending = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(productId);
        dest.writeString(userId);
        dest.writeString(extraInfo);
        dest.writeString(sku);
        dest.writeString(currency);
        dest.writeLong(priceMicros);
        dest.writeString(purchaseToken);
        dest.writeInt(pending ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this to rebuild orders and order arrays from a Parcel.
     */
    public static final Creator<PayOrder> CREATOR = new Creator<PayOrder>() {
        @Override
        public PayOrder createFromParcel(Parcel in) {
            return new PayOrder(in);
        }

        @Override
        public PayOrder[] newArray(int size) {
            return new PayOrder[size];
        }
    };
}
