package pl.oblevia.flowersmagictouchfree.crosspromo;

public class CrossPromoConsts {

    public static final String endpointUrl = "http://promo-server.example/crosspromo";

    public static final String appId = "YOUR_CROSSPROMO_APP_ID";

    public static final String dataFilename = "set.data";
}
