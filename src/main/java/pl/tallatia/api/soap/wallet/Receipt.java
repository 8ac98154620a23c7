package pl.tallatia.api.soap.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A receipt kept in the wallet: its photos (ids from the files manager), name, amount and date.
 */
public class Receipt implements Serializable {

    private String id;

    private ArrayList<String> filesIDs;
    private String name;
    private String amount;
    private String date;

    public Receipt(ArrayList<String> filesIDs, String name, String amount, String date) {
        this.filesIDs = filesIDs;
        this.name = name;
        this.amount = amount;
        this.date = date;
    }

    public ArrayList<String> getFilesIDs() {
        return filesIDs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    /** The receipt's date as sent and returned ("created"). */
    public String getDate() {
        return date;
    }
}
