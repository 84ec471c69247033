/*
 * One KNET payment of the user: order, gateway track and payment ids, amount, result
 * ("CAPTURED" or "NOT CAPTURED") and date.
 */
package net.brivaria.kash5astore;

public class PaymentDataModel {

    String id;
    String order_id;
    String trackid;
    String payment_id;
    String amount;
    String presult;
    String created_at;

    public PaymentDataModel(String id, String order_id, String trackid, String payment_id, String amount,
                            String presult, String created_at) {
        this.id = id;
        this.order_id = order_id;
        this.trackid = trackid;
        this.payment_id = payment_id;
        this.amount = amount;
        this.presult = presult;
        this.created_at = created_at;
    }

    public String getTrackid() {
        return trackid;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getPresult() {
        return presult;
    }

    public String getCreated_at() {
        return created_at;
    }
}
