/*
 * Holds one promoted entry, with its icon given either as a bundled drawable id or as an image
 * address. It is Serializable so it can be stored inside a saved CrossPromoSet.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

import java.io.Serializable;

public class CrossPromoItem implements Serializable{
    public String ico_url;
    /**
     * A value above zero is used as a drawable resource; zero or less makes the adapter load
     * ico_url instead.
     */
    public int ico_local;
    public String title;
    public String url;

    public CrossPromoItem() {

    }

    public CrossPromoItem(String icoUrl, int icoLocal, String title, String url) {
        ico_url = icoUrl;
        ico_local = icoLocal;
        this.title = title;
        this.url = url;
    }


    @Override
    public String toString() {
        return "ico_url=" + ico_url + ";ico_local=" + ico_local + ";title=" + title + ";url=" + url + "\n";
    }
}
