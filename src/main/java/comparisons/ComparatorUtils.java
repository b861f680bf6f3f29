/*
 * Non-instantiable facade in which each method passes its arguments unchanged to ComparatorHelper,
 * or to MaxHelper for maxOf, and returns that result. It uses raw Comparator and Comparable types,
 * so generic type checks are not applied at these call sites.
 */
package comparisons;

import java.util.Comparator;

import functions.Selector;

// Static entry points that delegate to the comparison helpers.
public final class ComparatorUtils extends FieldText {
    private ComparatorUtils() {
    }

    public static Comparator compareBy(Selector... selectors) {
        return ComparatorHelper.compareBy(selectors);
    }

    public static int compareValues(Comparable comparable, Comparable comparable2) {
        return ComparatorHelper.compareValues(comparable, comparable2);
    }

    public static Comparable maxOf(Comparable comparable, Comparable comparable2) {
        return MaxHelper.maxOf(comparable, comparable2);
    }

    public static Comparator naturalOrder() {
        return ComparatorHelper.naturalOrder();
    }

    public static Comparator reverseOrder() {
        return ComparatorHelper.reverseOrder();
    }
}
