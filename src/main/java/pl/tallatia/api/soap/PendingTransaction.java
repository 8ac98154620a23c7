package pl.tallatia.api.soap;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * Serializable depends on every field being serializable; JSONArray is not declared Serializable,
 * so serializing an instance with cardTypes set may fail.
 */
public class PendingTransaction implements Serializable
{
    public String id;
    public JSONArray cardTypes;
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
        // Amount is in minor units, so 1250 prints as "12.5zł"; double formatting drops trailing
        // zeros, so 1200 prints as "12.0zł".
        return amount / 100.0 + "z\u0142";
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
}
