// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the payment settings passed to RegisterCardActivity (which asks for none of them), and the
// extra names and result codes of its answer.
package com.judopay;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public final class Judo implements Parcelable {
    /** Extra holding the Receipt of a registered card. */
    public static final String JUDO_RECEIPT = "JudoReceipt";
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_DECLINED = 2;

    private Judo() {
    }

    public static final class Builder {
        /**
         * Every setting is ignored, and build always gives an empty Judo.
         */
        public Builder setJudoId(String judoId) {
            return this;
        }

        public Builder setApiToken(String apiToken) {
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            return this;
        }

        public Builder setEnvironment(int environment) {
            return this;
        }

        public Builder setAmount(String amount) {
            return this;
        }

        public Builder setCurrency(String currency) {
            return this;
        }

        public Builder setConsumerReference(String consumerReference) {
            return this;
        }

        public Builder setMaestroEnabled(boolean enabled) {
            return this;
        }

        public Builder setAmexEnabled(boolean enabled) {
            return this;
        }

        public Judo build() {
            return new Judo();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<Judo> CREATOR = new Creator<Judo>() {
        @Override
        public Judo createFromParcel(Parcel in) {
            return new Judo();
        }

        @Override
        public Judo[] newArray(int size) {
            return new Judo[size];
        }
    };
}
