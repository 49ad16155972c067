// Stand-in for the Batch SDK's unlock callback (see Batch): the stand-in never calls it.
package com.batch.android;

public interface BatchUnlockListener {

    void onRedeemAutomaticOffer(Offer offer);
}
