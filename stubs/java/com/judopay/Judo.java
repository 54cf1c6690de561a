// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the payment settings passed to RegisterCardActivity, and the extra names and result codes of
// its answer.
package com.judopay;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public final class Judo implements Parcelable {
    /** Extra holding the Receipt of a registered card. */
    public static final String JUDO_RECEIPT = "JudoReceipt";
    public static final int RESULT_SUCCESS = Activity.RESULT_OK;
    public static final int RESULT_DECLINED = 2;

    private String judoId;
    private String apiToken;
    private String apiSecret;
    private int environment;
    private String amount;
    private String currency;
    private String consumerReference;
    private boolean maestroEnabled;
    private boolean amexEnabled;

    private Judo() {
    }

    public static final class Builder {
        private final Judo judo = new Judo();

        public Builder setJudoId(String judoId) {
            judo.judoId = judoId;
            return this;
        }

        public Builder setApiToken(String apiToken) {
            judo.apiToken = apiToken;
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            judo.apiSecret = apiSecret;
            return this;
        }

        public Builder setEnvironment(int environment) {
            judo.environment = environment;
            return this;
        }

        public Builder setAmount(String amount) {
            judo.amount = amount;
            return this;
        }

        public Builder setCurrency(String currency) {
            judo.currency = currency;
            return this;
        }

        public Builder setConsumerReference(String consumerReference) {
            judo.consumerReference = consumerReference;
            return this;
        }

        public Builder setMaestroEnabled(boolean enabled) {
            judo.maestroEnabled = enabled;
            return this;
        }

        public Builder setAmexEnabled(boolean enabled) {
            judo.amexEnabled = enabled;
            return this;
        }

        public Judo build() {
            return judo;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(judoId);
        out.writeString(apiToken);
        out.writeString(apiSecret);
        out.writeInt(environment);
        out.writeString(amount);
        out.writeString(currency);
        out.writeString(consumerReference);
        out.writeInt(maestroEnabled ? 1 : 0);
        out.writeInt(amexEnabled ? 1 : 0);
    }

    public static final Creator<Judo> CREATOR = new Creator<Judo>() {
        @Override
        public Judo createFromParcel(Parcel in) {
            Judo judo = new Judo();
            judo.judoId = in.readString();
            judo.apiToken = in.readString();
            judo.apiSecret = in.readString();
            judo.environment = in.readInt();
            judo.amount = in.readString();
            judo.currency = in.readString();
            judo.consumerReference = in.readString();
            judo.maestroEnabled = in.readInt() == 1;
            judo.amexEnabled = in.readInt() == 1;
            return judo;
        }

        @Override
        public Judo[] newArray(int size) {
            return new Judo[size];
        }
    };
}
