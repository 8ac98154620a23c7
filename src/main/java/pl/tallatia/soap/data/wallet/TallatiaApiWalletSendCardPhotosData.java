/*
 * Carries the front and back photo files of a card together with the card's id, all fixed at
 * construction.
 */
package pl.tallatia.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendCardPhotosData {

    private final File cardBack;
    private final File cardFront;
    private final String cardId;

    /**
     * The parameters take the front file first, then the back, which differs from the order of the
     * field declarations.
     */
    public TallatiaApiWalletSendCardPhotosData(File cardFront, File cardBack, String cardId) {
        this.cardFront = cardFront;
        this.cardBack = cardBack;
        this.cardId = cardId;
    }

    public File getCardBack() {
        return cardBack;
    }

    public File getCardFront() {
        return cardFront;
    }

    public String getCardId() {
        return cardId;
    }
    
}
