package shoppinglist.com.einkaufsliste;

/**
 * A generated class to hold constant values for all BR identifiers used in binding expressions within a specific module.
 */
public class BR {
    /**
     * Id zero is the catch-all entry; InnerBrLookup maps it back to "_all".
     */
    public static final int _all = 0;
}
