// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the card part of a Receipt.
package com.judopay.model;

public final class CardDetails {
    private final String token;
    private final String lastFour;
    private final String formattedEndDate;
    private final int type;

    public CardDetails(String token, String lastFour, String formattedEndDate, int type) {
        this.token = token;
        this.lastFour = lastFour;
        this.formattedEndDate = formattedEndDate;
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getLastFour() {
        return lastFour;
    }

    /** The expiry as shown, e.g. "12/30". */
    public String getFormattedEndDate() {
        return formattedEndDate;
    }

    public int getType() {
        return type;
    }
}
