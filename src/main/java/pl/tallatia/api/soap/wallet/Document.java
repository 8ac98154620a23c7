/*
 * Holds one wallet card: its name, type, optional barcode, an id set after construction, and the
 * ids of its image files. The type is kept both as the enum and as a lowercase text code. Each
 * constructor derives the text code once from the enum, and the static getDocumentType(String)
 * maps a text code back to the enum.
 */
package pl.tallatia.api.soap.wallet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class that contains info about item (card)
 */
public class Document implements Serializable {

    private String id;

    private ArrayList<String> filesIDs;
    private String name;
    private DOCUMENT_TYPE documentType;

    /**
     * Computed only in the constructors; documentType has no setter, so the two stay in step.
     */
    private String documentTypeAsString;

    private String barcode;

    public Document(ArrayList<String> filesIDs, String name, DOCUMENT_TYPE documentType) {
        this.filesIDs = filesIDs;
        this.name = name;
        this.documentType = documentType;
        // documentType must already be assigned because the switch reads it; a null type makes the
        // switch throw NullPointerException.
        documentTypeAsString = generateDocumentTypeAsString();
    }

    public Document(ArrayList<String> filesIDs, String name, DOCUMENT_TYPE documentType, String barcode) {
        this.filesIDs = filesIDs;
        this.name = name;
        this.documentType = documentType;
        documentTypeAsString = generateDocumentTypeAsString();
        this.barcode = barcode;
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


    public enum DOCUMENT_TYPE {
        DRIVER_LICENCE, IDENTITY_CARD, GIFT_CARD, BUSINESS_CARD
    }

    public String getDocumentTypeAsString() {
        return documentTypeAsString;
    }

    /**
     * Reverses generateDocumentTypeAsString with case-sensitive matches. "gift_card" and any
     * unknown text fall through to GIFT_CARD, so "Passport" or "Driver_license" both give
     * GIFT_CARD. A null argument throws NullPointerException.
     */
    public static DOCUMENT_TYPE getDocumentType(String documentTypeAsString) {
        return documentTypeAsString.equals("driver_license") ? DOCUMENT_TYPE.DRIVER_LICENCE :
                documentTypeAsString.equals("identity_card") ? DOCUMENT_TYPE.IDENTITY_CARD :
                        documentTypeAsString.equals("business_card") ? DOCUMENT_TYPE.BUSINESS_CARD :
                                DOCUMENT_TYPE.GIFT_CARD;
    }

    private String generateDocumentTypeAsString() {
        String documentTypeAsString;
        switch (documentType) {
            case DRIVER_LICENCE:
                documentTypeAsString = "driver_license";
                break;
            case IDENTITY_CARD:
                documentTypeAsString = "identity_card";
                break;
            case GIFT_CARD:
                documentTypeAsString = "gift_card";
                break;
            case BUSINESS_CARD:
                documentTypeAsString = "business_card";
                break;
            default:
                documentTypeAsString = "gift_card";
                break;
        }
        return documentTypeAsString;
    }


    public DOCUMENT_TYPE getDocumentType() {
        return documentType;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Returns the first file id; unlike getRewersImageId, an empty list throws
     * IndexOutOfBoundsException here.
     */
    public String getAwersImageId() {
        return filesIDs.get(0);
    }

    /**
     * Returns the second file id, or an empty string when the list has fewer than two entries or
     * is null, because every exception from the lookup is caught.
     */
    public String getRewersImageId() {
        String imgId = "";
        try {
            imgId = filesIDs.get(1);

        } catch (Exception e) {
            // ilustracja nie istnieje
        }

        return imgId;
    }

    public String getBarcode() {
        return barcode;
    }
}
