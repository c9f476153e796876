/*
 * Receives the asynchronous download result: a successful set is stamped with the current time,
 * saved to file and reloaded, while a failure leaves the stored file and the held set unchanged.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CrossPromoCallback implements Callback<CrossPromoSet> {

    private CrossPromoLogic logic;

    public CrossPromoCallback(CrossPromoLogic logic) {
        this.logic = logic;
    }

    @Override
    public void success(CrossPromoSet set, Response response) {
        // The local receive time replaces any date from the server, so the one-day age check
        // counts from here.
        set.downloadDate = new Date();
        if (logic != null) {
            logic.saveCrossPromoSet(set);
            logic.refreshSet();
        }
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
