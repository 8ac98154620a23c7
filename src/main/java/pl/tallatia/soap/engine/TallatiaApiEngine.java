/*
 * Keeps static shared state for the whole app: one SOAP engine, one HTTP engine built on it, one
 * preferences store and the user's card list. Call initializeTallatiaSoapEngine before any getter,
 * or the getters return null. Calling it again replaces all three engine objects. The card list is
 * separate and changes only through setCards.
 */
package pl.tallatia.soap.engine;

import android.content.Context;

import java.util.ArrayList;

import pl.tallatia.api.http.wallet.HttpEngine;
import pl.tallatia.api.prefs.StandardPrefs;
import pl.tallatia.api.soap.Card;
import pl.tallatia.api.soap.SoapEngine;

public class TallatiaApiEngine {

    private static SoapEngine soapEngine;
    private static HttpEngine httpEngine;
    private static StandardPrefs prefs;
    private static ArrayList<Card> cards;

    public static void initializeTallatiaSoapEngine(Context context,
                                                 boolean testEnv,
                                                 SoapEngine.ACCESS access,
                                                 String os,
                                                 String partnerId,
                                                 String merchant,
                                                 String application,
                                                 String version) {
        soapEngine = new SoapEngine(testEnv, access, os, partnerId, merchant, application, version);

        // Must come after the SOAP engine is created, because the HTTP engine is given that
        // instance.
        httpEngine = new HttpEngine(context, soapEngine);

        prefs = new StandardPrefs(context);
        // Copies the stored phone number and SMS token into the new SOAP engine, so the saved
        // session is restored on startup.
        soapEngine.setPhone(prefs.getPhone());
        soapEngine.setSmsToken(prefs.getSmsToken());
    }

    public static SoapEngine getSoapEngine() {
        return soapEngine;
    }

    public static HttpEngine getHttpEngine() {
        return httpEngine;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public static void setCards(ArrayList<Card> userCards) {
        cards = userCards;
    }

    public static ArrayList<Card> getUserCards() {
        return cards;
    }

}
