/*
 * Fixed values for the download base address, the app path segment and the private storage file
 * name.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

public class CrossPromoConsts {

    public static final String endpointUrl = "http://promo-server.example/crosspromo";

    public static final String appId = "wp-flowerstouch";

    public static final String dataFilename = "set.data";
}
