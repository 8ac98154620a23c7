/*
 * Carries the result of starting a payment: the amount, the transaction id, a session token, and a
 * description of the security code the user must supply (its kind, its value format and its
 * length). Both string setters for the security code map free text to enum constants without
 * regard to case, and any text they do not recognize becomes NONE. Until the matching setter runs,
 * the object getters return null and the int getters return 0. The only status constant is
 * STATUS_OK.
 */
package pl.tallatia.api.soap;

public class CallpayInitializePaymentSoapEngineResponse
    extends SoapEngineResponse
    {
        public enum SECURITY_CODE_TYPES
        {
            CVC2,
            MPIN,
            PIN,
            NONE
        }

        public enum SECURITY_CODE_VALUE_TYPES
        {
            NUMERIC,
            STRING,
            NONE
        }
        public static final int STATUS_OK = 1;

        private int amount;
        private String transactionId;
        /**
         * Stays null until setSecurityCodeType is called, so callers must not read it before that.
         */
        private SECURITY_CODE_TYPES mSecurityCodeType;
        private SECURITY_CODE_VALUE_TYPES mSecurityCodeValueType;
        /**
         * Stored as given with no range check, so 0 can mean either unset or a length sent as
         * zero.
         */
        private int mSecurityCodeValueLength;
        private String sessionToken;

        public CallpayInitializePaymentSoapEngineResponse()
        {
        }

        public String getTransactionId()
        {
            return this.transactionId;
        }

        public void setTransactionId(String transactionId)
        {
            this.transactionId = transactionId;
        }

        public int getAmount()
        {
            return this.amount;
        }

        public void setAmount(int amount)
        {
            this.amount = amount;
        }

        public SECURITY_CODE_TYPES getSecurityCodeType()
        {
            return this.mSecurityCodeType;
        }

        public void setSecurityCodeType(String securityCodeType)
        {
            // Upper-casing lets "cvc2", "Cvc2" and "CVC2" all map to CVC2, while text such as
            // "otp" falls through to NONE. A null argument throws NullPointerException here.
            String securityCodeTypeUpper = securityCodeType.toUpperCase();
            if (securityCodeTypeUpper.equals("CVC2"))
            {
                this.mSecurityCodeType = SECURITY_CODE_TYPES.CVC2;
            }
            else if (securityCodeTypeUpper.equals("MPIN"))
            {
                this.mSecurityCodeType = SECURITY_CODE_TYPES.MPIN;
            }
            else if (securityCodeTypeUpper.equals("PIN"))
            {
                this.mSecurityCodeType = SECURITY_CODE_TYPES.PIN;
            }
            else
            {
                this.mSecurityCodeType = SECURITY_CODE_TYPES.NONE;
            }
        }

        public SECURITY_CODE_VALUE_TYPES getSecurityCodeValueType()
        {
            return this.mSecurityCodeValueType;
        }

        public void setSecurityCodeValueType(String securityCodeValueType)
        {
            // Works the same way as setSecurityCodeType: "numeric" gives NUMERIC, "String" gives
            // STRING, and any other value, including an empty string, gives NONE.
            String securityCodeValueTypeUpper = securityCodeValueType.toUpperCase();
            if (securityCodeValueTypeUpper.equals("NUMERIC"))
            {
                this.mSecurityCodeValueType = SECURITY_CODE_VALUE_TYPES.NUMERIC;
            }
            else if (securityCodeValueTypeUpper.equals("STRING"))
            {
                this.mSecurityCodeValueType = SECURITY_CODE_VALUE_TYPES.STRING;
            }
            else
            {
                this.mSecurityCodeValueType = SECURITY_CODE_VALUE_TYPES.NONE;
            }
        }

        public int getSecurityCodeValueLength()
        {
            return this.mSecurityCodeValueLength;
        }

        public void setSecurityCodeValueLength(int securityCodeValueLength)
        {
            this.mSecurityCodeValueLength = securityCodeValueLength;
        }
        public String getSessionToken() { return this.sessionToken; }

        public void setSessionToken(String sessionToken){ this.sessionToken = sessionToken; }

    }
