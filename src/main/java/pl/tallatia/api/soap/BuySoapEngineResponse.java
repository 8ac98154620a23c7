/*
 * Holds the outcome of a purchase call: a status code (one of the STATUS_ constants), a finer
 * substatus code (one of the SUBSTATUS_ constants) and the connection status that
 * SoapEngineResponse provides. As a Parcelable it can be passed between Android components.
 * writeToParcel and the private Parcel constructor must move the three values in the same order
 * and with the same types: byte, int, int.
 */
package pl.tallatia.api.soap;

import android.os.Parcel;
import android.os.Parcelable;

public class BuySoapEngineResponse
    extends SoapEngineResponse
    implements Parcelable
{
    public static final int STATUS_OK = 1;
    public static final int STATUS_TRANSACTION_REJECTED = 2;
    public static final int STATUS_CARD_ERROR = 3;
    public static final int STATUS_WRONG_VERIFICATION_DATA = 4;
    public static final int STATUS_SESSION_EXPIRED = 5;
    public static final int STATUS_CARD_NOT_AUTHORIZED = 6;
    public static final int STATUS_SERVER_ERROR = 7;

    // daily limit exceeded
    public static final int STATUS_DAILY_LIMIT_EXCEEDED = 8;
    public static final int STATUS_CVC_ATTEMPTS_EXCEEDED = 9;
    public static final int STATUS_TRANSACTION_ALREADY_DONE = 10;

    public static final int SUBSTATUS_OK = 0;
    public static final int SUBSTATUS_ERROR_CVC = 1;
    public static final int SUBSTATUS_CARD_EXPIRED = 2;
    public static final int SUBSTATUS_UNKNOWN_ERROR = 3;
    public static final int SUBSTATUS_INSUFFICIENT_FUNDS = 4;
    public static final int SUBSTATUS_LIMIT_EXCEEDED_OR_DISABLED_MOTO = 5;
    public static final int SUBSTATUS_CARD_BLOCKED = 6;
    public static final int SUBSTATUS_MID = 7;


    /**
     * There is no setter, so the value stays 0 (the same as SUBSTATUS_OK) unless same-package code
     * or the Parcel constructor assigns it.
     */
    int substatus;

    public BuySoapEngineResponse()
    {
    }

    public int getSubstatus()
        {
            return substatus;
        }

    /**
     * Returns 0 because the parcel holds only primitive values and no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // The byte write means connectionStatus must fit in a byte, and this order must match the
        // reads at the constructor below.
        out.writeByte(connectionStatus);
        out.writeInt(status);
        out.writeInt(substatus);
    }

    public static final Parcelable.Creator<BuySoapEngineResponse> CREATOR = new Parcelable.Creator<BuySoapEngineResponse>()
    {
        public BuySoapEngineResponse createFromParcel(Parcel in)
        {
            return new BuySoapEngineResponse(in);
        }

        public BuySoapEngineResponse[] newArray(int size)
        {
            return new BuySoapEngineResponse[size];
        }

    };

    /**
     * Reached only through CREATOR, and it reads the values back in exactly the order
     * writeToParcel wrote them.
     */
    private BuySoapEngineResponse(Parcel in)
    {
        connectionStatus = in.readByte();
        status = in.readInt();
        substatus = in.readInt();
    }

}
