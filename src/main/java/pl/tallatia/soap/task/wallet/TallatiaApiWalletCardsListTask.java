/*
 * Declares an empty class with no fields or methods.
 */
package pl.tallatia.soap.task.wallet;

public class TallatiaApiWalletCardsListTask {
}
