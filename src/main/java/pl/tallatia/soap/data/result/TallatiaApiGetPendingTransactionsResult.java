/*
 * Wraps the pending transaction list taken from a SOAP response. It keeps the reference that the
 * response getter returns and does not copy it here.
 */
package pl.tallatia.soap.data.result;

import java.util.ArrayList;

import pl.tallatia.api.soap.GetPendingTransactionsSoapEngineResponse;
import pl.tallatia.api.soap.PendingTransaction;

public class TallatiaApiGetPendingTransactionsResult {

    private ArrayList<PendingTransaction> pendingTransactions;

    public TallatiaApiGetPendingTransactionsResult(GetPendingTransactionsSoapEngineResponse response) {
        pendingTransactions = response.getPendingTransactions();
    }

    public ArrayList<PendingTransaction> getPendingTransactions() {
        return pendingTransactions;
    }

}
