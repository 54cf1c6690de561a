// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the answer to a successful card registration, returned in the "JudoReceipt" extra.
package com.judopay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes its card and consumer fields to a Parcel in one fixed order, and createFromParcel reads
 * them back in that same order, so a change to either side alone scrambles the fields.
 */
public final class Receipt implements Parcelable {
    private final CardDetails cardDetails;
    private final Consumer consumer;
    private final boolean threeDSecureRequired;

    public Receipt(CardDetails cardDetails, Consumer consumer, boolean threeDSecureRequired) {
        this.cardDetails = cardDetails;
        this.consumer = consumer;
        this.threeDSecureRequired = threeDSecureRequired;
    }

    public CardDetails getCardDetails() {
        return cardDetails;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public boolean is3dSecureRequired() {
        return threeDSecureRequired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardDetails.getToken());
        out.writeString(cardDetails.getLastFour());
        out.writeString(cardDetails.getFormattedEndDate());
        out.writeInt(cardDetails.getType());
        out.writeString(consumer.getConsumerToken());
        out.writeString(consumer.getYourConsumerReference());
        out.writeInt(threeDSecureRequired ? 1 : 0);
    }

    public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            CardDetails card = new CardDetails(in.readString(), in.readString(), in.readString(), in.readInt());
            Consumer consumer = new Consumer(in.readString(), in.readString());
            return new Receipt(card, consumer, in.readInt() == 1);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
