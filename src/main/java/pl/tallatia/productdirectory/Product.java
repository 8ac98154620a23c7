/*
 * Describes a catalogue item that can be sent between Android components as a Parcel. Text fields
 * from a feed pick its kind through Type.get. The raw payment string is parsed by setTypeOfPayment
 * into either a price range or a list of allowed prices. The Parcel constructor and writeToParcel
 * must handle fields in the same order. The Parcel constructor calls setTypeOfPayment again, so
 * the derived payment fields are rebuilt on read and are never written.
 */
package pl.tallatia.productdirectory;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

    public static enum Type {
        NORMAL, GROUPON, BILL, TICKET, UNKNOWN;

        /**
         * Maps a feed string to a constant, so "grupon" gives GROUPON and any string not listed
         * gives UNKNOWN; a null argument throws NullPointerException.
         */
        public static Type get(String type) {
            return type.equals("normal") ? NORMAL :
                   type.equals("grupon") ? GROUPON :
                   type.equals("bill") ? BILL :
                   type.equals("ticket") ? TICKET :
                   UNKNOWN;
        }
    }

    private int mPrice;
    private int mSold;
    /**
     * Milliseconds; ProductDirectoryEngine multiplies the feed's seconds by 1000.
     */
    private long mEndTime;
    private String mName;
    private String mDescription;
    private String mItemId;
    private String mIconUrl;
    private String mUserId;
    private Type mType;

    private String mTypeOfPayment;

    /**
     * Set only by setTypeOfPayment; RANGE fills mRangeStart and mRangeEnd, LIST fills
     * mAvailablePrices, and the other fields keep their old values.
     */
    private PaymentType mPaymentType;
    private int mRangeStart;
    private int mRangeEnd;

    private String[] mAvailablePrices;

    public static enum PaymentType {

        RANGE, LIST
    }

    /**
     * Package-private so that ProductDirectoryEngine can build an empty product and fill it
     * through the package-private setters.
     */
    Product() {

    }

    public Product(int price, String name, String description, String typeOfPayment, Type type, String itemId, String iconUrl) {
        mPrice = price;
        mName = name;
        mDescription = description;
        mTypeOfPayment = typeOfPayment;
        mType = type;
        mItemId = itemId;
        mIconUrl = iconUrl;
    }

    // <editor-fold defaultstate="collapsed" desc="Get / Set">
    void setPrice(int price) {
        mPrice = price;
    }

    public int getPrice() {
        return mPrice;
    }

    void setSold(int sold) {
        mSold = sold;
    }

    public int getSold() {
        return mSold;
    }

    void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }

    void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    void setType(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    void setTypeOfPayment(String typeOfPayment) {
        mTypeOfPayment = typeOfPayment;
        // A string with no "-" yields one piece and counts as a list. For example, "5;10;20" gives
        // LIST with prices {"5","10","20"}, and "10-50" gives RANGE from 10 to 50. A non-numeric
        // range end throws NumberFormatException, and pieces past the second are ignored.
        String ar[] = mTypeOfPayment.split("-");
        if (ar.length == 1) {
            mPaymentType = PaymentType.LIST;
            mAvailablePrices = mTypeOfPayment.split(";");
        } else {
            mPaymentType = PaymentType.RANGE;
            mRangeStart = Integer.parseInt(ar[0]);
            mRangeEnd = Integer.parseInt(ar[1]);
        }
    }

    public String getTypeOfPayment() {
        return mTypeOfPayment;
    }

    public PaymentType getPaymentType() {
        return mPaymentType;
    }

    public int getRangeStart() {
        return mRangeStart;
    }

    public int getRangeEnd() {
        return mRangeEnd;
    }

    public String[] getAvailablePrices() {
        return mAvailablePrices;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Parcelable">
    private Product(Parcel in) {
        mPrice = in.readInt();
        mSold = in.readInt();
        mEndTime = in.readLong();
        mName = in.readString();
        mDescription = in.readString();
        mItemId = in.readString();
        mIconUrl = in.readString();
        mUserId = in.readString();
        // Works because writeToParcel stores the enum's toString, which is its constant name, so
        // valueOf maps it back.
        mType = Type.valueOf(in.readString());
        // Rebuilds the payment type, range or price list from the raw string, since only the raw
        // string is written.
        setTypeOfPayment(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mPrice);
        out.writeInt(mSold);
        out.writeLong(mEndTime);
        out.writeString(mName);
        out.writeString(mDescription);
        out.writeString(mItemId);
        out.writeString(mIconUrl);
        out.writeString(mUserId);
        out.writeString(mType.toString());
        out.writeString(mTypeOfPayment);
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this static field to rebuild Product instances and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    // </editor-fold>
}
