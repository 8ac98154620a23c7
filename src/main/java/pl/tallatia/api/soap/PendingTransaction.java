/*
 * A Java-serializable record of a transaction held in public fields: ids, phone, currency, card
 * id, status, amount in minor units, creation time, channel, description and a JSON array of card
 * types. Most fields are read through getters, and only currency and cardTypes have setters. The
 * custom writeObject and readObject must stay in step: the default fields go first, then one extra
 * object holding the card-type text or null. On reading, malformed card-type text becomes an
 * InvalidObjectException.
 */
package pl.tallatia.api.soap;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray is not Serializable, so cardTypes is written and read as its JSON text.
 */
public class PendingTransaction implements Serializable
{
    public String id;
    /**
     * Because it is transient, defaultWriteObject and defaultReadObject skip this field, and the
     * two methods at the end of the class carry it instead.
     */
    public transient JSONArray cardTypes;
    public String phone;
    public String currency;
    public String cardId;
    public int status;
    public String transactionId;
    public int amount;
    public String created;
    public String channel;
    public String desc;
    
    public PendingTransaction()
    {
    	
    }
    public String getId()
    {
        return id;
    }
    public JSONArray getCardTypes()
    {
        return cardTypes;
    }
    public void setCardTypes(JSONArray cardTypes)
    {
        this.cardTypes = cardTypes;
    }
    public String getPhone()
    {
        return phone;
    }
    public String getCurrency()
    {
        return currency;
    }
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }
    public String getCardId()
    {
        return cardId;
    }
    public int getStatus()
    {
        return status;
    }
    public String getTransactionId()
    {
        return transactionId;
    }
    public int getAmount()
    {
        return amount;
    }
    public String getAmountAsString() 
    {
        // Amount is in minor units, so 1250 prints as "12.50zł" and 1200 as "12.00zł".
        return BigDecimal.valueOf(amount, 2) + "z\u0142";
    }
    public String getCreated()
    {
        return created;
    }
    public String getChannel()
    {
        return channel;
    }
    public String getDesc()
    {
        return desc;
    }
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Writes every non-transient field first, so readObject must call defaultReadObject before
        // it reads the extra object.
        out.defaultWriteObject();
        // Writing null rather than "[]" means a null array comes back as null instead of an empty
        // array.
        out.writeObject(cardTypes == null ? null : cardTypes.toString());
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The cast holds because writeObject only ever writes a String or null in this position.
        String json = (String) in.readObject();
        try
        {
            cardTypes = json == null ? null : new JSONArray(json);
        }
        catch (JSONException e)
        {
            // The JSONException is wrapped in an IOException subtype so that it fits the
            // exceptions readObject is allowed to throw, and the JSON error message is kept.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
