// Plain stand-in for the Judopay card-payment SDK (a payment service, not rebuilt):
// the card holder part of a Receipt.
package com.judopay.model;

public final class Consumer {
    private final String consumerToken;
    private final String yourConsumerReference;

    public Consumer(String consumerToken, String yourConsumerReference) {
        this.consumerToken = consumerToken;
        this.yourConsumerReference = yourConsumerReference;
    }

    public String getConsumerToken() {
        return consumerToken;
    }

    public String getYourConsumerReference() {
        return yourConsumerReference;
    }
}
