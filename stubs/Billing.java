/**
 * Stand-in for the operator's billing service, which sold the store's paid items on the phone
 * bill. No such service can be reached here: every purchase is answered unpaid. Only a test may
 * set paid.
 */
public class Billing {

    static boolean paid;

    /**
     * Sends a purchase of amount items of itemId; true when it was paid.
     */
    static boolean purchase(int itemId, int amount) {
        System.out.println("billing: item " + itemId + " x " + amount + (paid ? " paid" : " unpaid"));
        return paid;
    }
}
