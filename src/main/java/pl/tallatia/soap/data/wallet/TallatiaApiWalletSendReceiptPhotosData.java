/*
 * Holds the single receipt photo file to be sent.
 */
package pl.tallatia.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendReceiptPhotosData {

    private final File file;

    public TallatiaApiWalletSendReceiptPhotosData(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
    
}
