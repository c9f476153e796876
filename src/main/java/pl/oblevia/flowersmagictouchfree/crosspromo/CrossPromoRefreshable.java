/*
 * Implemented by views that redraw after CrossPromoLogic reloads its set.
 */
package pl.oblevia.flowersmagictouchfree.crosspromo;

public interface CrossPromoRefreshable {
    void refreshData();
}
