/*
 * Stand-in for the outside library nl.elements.android.framework.eidatabase, which no registry
 * serves: the checked exception that EIDatabase.getInstance() throws while no database is open.
 */
package nl.elements.android.framework.eidatabase;

public class EIDatabaseException extends Exception {

    public EIDatabaseException(String message) {
        super(message);
    }
}
