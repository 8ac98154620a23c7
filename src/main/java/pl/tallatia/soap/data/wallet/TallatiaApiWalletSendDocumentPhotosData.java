/*
 * Holds two document photo files as a fixed pair, first and second.
 */
package pl.tallatia.soap.data.wallet;

import java.io.File;

public class TallatiaApiWalletSendDocumentPhotosData {

    private final File fileFirst;
    private final File fileSecond;

    public TallatiaApiWalletSendDocumentPhotosData(File fileFirst, File fileSecond) {
        this.fileFirst = fileFirst;
        this.fileSecond = fileSecond;
    }

    public File getFileFirst() {
        return fileFirst;
    }

    public File getFileSecond() {
        return fileSecond;
    }
    
}
