/*
 * Models a stored payment card: its ids, display name, number, expiry, front and back images, auth
 * type, brand type, and flags for default, authorized, frozen, locked and used. Parceling covers
 * only the id, name, number, expiry, the five flags and the type. After unparceling, the front
 * image, the auth type and mCardSm are null and the back image is the empty string. findCardById
 * finds a card in a list by its id.
 */
package pl.tallatia.api.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Card implements Parcelable {
    
    /**
     * These are brand strings for mCardType, but setCardType does not check its argument against
     * them.
     */
    public static class CARD_TYPE {
        public static final String MC = "mc";
        public static final String VISA = "visa";
    }
    
    private String mCardId;
    private String mCardName;
    private String mFrontImage;
    /**
     * The field initializer runs in both constructors, including the Parcel one, so this is the
     * only string field that is never null by default.
     */
    private String mBackImage = "";
    private String mCardNumber;
    private String mExpirationDate;
    private String mCardAuthType;
    private String mCardSm;
    private boolean mDefaultCard;
    private boolean mAuthorized;
    private boolean mFreezed;
    private boolean mLocked;
    private boolean mUsed;
    private String mCardType;

    public Card() {}

    /**
     * Reads values in exactly the order writeToParcel writes them, and restores each flag as true
     * only when its byte is 1.
     */
    private Card(Parcel in) {
        
        mCardId = in.readString();
        mCardName = in.readString();
        mCardNumber = in.readString();
        mExpirationDate = in.readString();
        mDefaultCard = in.readByte() == 1;
        mAuthorized = in.readByte() == 1;
        mFreezed = in.readByte() == 1;
        mLocked = in.readByte() == 1;
        mUsed = in.readByte() == 1;
        mCardType = in.readString();
    }

    public void setFrontImage(String aImage) {
        mFrontImage = aImage;         
    }
    
    public String getFrontImage() {
        return mFrontImage;       
    }

    public String getAuthType() {
        return mCardAuthType;
    }

    public void setAuthType(String cardAuthType) {
        this.mCardAuthType = cardAuthType;
    } 
    
    public void setBackImage(String aImage) {
        mBackImage = aImage;          
    }
    
    public String getBackImage() {
        return mBackImage;
    }

    /**
     * Package-private, like setExpirationDate(String) and setCardType, so only code in this
     * package can set these values.
     */
    void setCardId(String aCardId) {
        mCardId = aCardId;
    }
    
    public String getCardId() {
        return mCardId;
    }
    public String getCardSm() { return mCardSm; }
    public void setCardSm(String cardSm) { mCardSm = cardSm; }
    public void setCardNumber(String aCardNumber) {
        mCardNumber = aCardNumber;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    //so that we don't see full card number on our screens, only last 4 digits
    public void convertCardNumberToX()
    {
        // Keeps the last four characters: "5555444433331111" becomes "XXXX-XXXX-XXXX-1111".
        // Calling it again gives the same result, because the masked string ends in the same four
        // digits. A number shorter than four characters throws StringIndexOutOfBoundsException,
        // and a null number throws NullPointerException.
        mCardNumber = "XXXX-XXXX-XXXX-" + mCardNumber.substring(mCardNumber.length() - 4);
    }
    
    /**
     * Pads the month to two digits and reduces the year modulo 2000, so (3, 2027) gives "03/27"
     * and (11, 2030) gives "11/30". The year itself is not padded, so 2005 gives "03/5".
     */
    public void setExpirationDate(int month, int year) {
        StringBuilder tSB = new StringBuilder();
        if (month < 10) {
            tSB.append('0');         
        }
        tSB.append(month);
        tSB.append('/');
        tSB.append(year % 2000);
        
        mExpirationDate = tSB.toString();  
    }

    /**
     * Stores the text exactly as given, with no reformatting, unlike the month-and-year overload.
     */
    void setExpirationDate(String aExpirationDate) {
        mExpirationDate = aExpirationDate;
    }
    
    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setDefaultCard(boolean aDefault) {
        mDefaultCard = aDefault;
    }

    public boolean isDefaultCard() {
        return mDefaultCard;       
    }

    void setCardType(String aType) {
        mCardType = aType;         
    }
    
    public String getCardType() {
        return mCardType;           
    }

    /**
     * Returns the card number, so any string conversion of a card shows the full number unless
     * convertCardNumberToX has already masked it.
     */
    public String toString() {
        return mCardNumber;
    }

    /**
     * The order here must match the Parcel constructor. Each boolean is written as byte 1 or 0,
     * and the images, auth type and mCardSm are left out.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCardId);
        out.writeString(mCardName);
        out.writeString(mCardNumber);
        out.writeString(mExpirationDate);
        out.writeByte(mDefaultCard ? (byte)1 : (byte)0);
        out.writeByte(mAuthorized ? (byte)1 : (byte)0);
        out.writeByte(mFreezed ? (byte)1 : (byte)0);
        out.writeByte(mLocked ? (byte)1 : (byte)0);
        out.writeByte(mUsed ? (byte)1 : (byte)0);
        out.writeString(mCardType);
    }

    public int describeContents() {
        return 0;
    }
    
    public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String aCardName) {
        this.mCardName = aCardName;
    }
    
    public boolean isAuthorized() {
        return mAuthorized;
    }

    public void setAuthorized(boolean aAutorized) {
        this.mAuthorized = aAutorized;
    }

    public boolean isFreezed() {
        return mFreezed;
    }

    public void setFreezed(boolean aFreezed) {
        this.mFreezed = aFreezed;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean aLocked) {
        this.mLocked = aLocked;
    }

    public boolean isUsed() {
        return mUsed;
    }

    public void setUsed(boolean aUsed) {
        this.mUsed = aUsed;
    }
    
    /**
     * Scans the list in order and returns the first card whose id equals aCardId, or null if none
     * does. A null aCardId therefore gives null, and a card in the list with a null id throws
     * NullPointerException.
     */
    public static Card findCardById(List<Card> aCardsList, String aCardId) {
        
        for (Card tCard : aCardsList) {
            
            if (tCard.getCardId().equals(aCardId)) {
                return tCard;
            }
        }
        
        return null;
    }
}
