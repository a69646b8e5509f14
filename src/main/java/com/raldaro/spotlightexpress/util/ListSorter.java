/*
 * Sorts lists in place with Collections.sort, either by a BaseItem score, by one or two properties
 * read through reflection, or by GraphData timestamp. Each method treats only the exact string
 * "desc" as descending, and every other value, null included, as ascending.
 */
package com.raldaro.spotlightexpress.util;

import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.fragment.model.listitems.BaseItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class ListSorter<E> {
    /**
     * Elements must be BaseItem or the cast throws. Only the exact, lowercase "desc"
     * gives descending order, and anything else sorts ascending.
     */
    public void sortByScore(List<E> list, String sortOrder) {
        // sort according to the value
        Collections.sort(list, (o1, o2) -> {
            BaseItem bi1 = (BaseItem) o1;
            BaseItem bi2 = (BaseItem) o2;
            return "desc".equals(sortOrder) ?
                    Float.compare(bi2.getValue(), bi1.getValue()) :
                    Float.compare(bi1.getValue(), bi2.getValue());
        });
    }

    /**
     * field1 and field2 name public no-argument methods, which are looked up again on every
     * comparison. field2 breaks ties and is skipped when it is null or empty.
     */
    public void sortByFields(List<E> list, final String field1, final String field2, String sortOrder) {
        Collections.sort(list, (o1, o2) -> {
            int result = 0;
            try {
                Method method1 = o1.getClass().getMethod(field1);
                Method method2 = o2.getClass().getMethod(field1);

                Method method3 = null, method4 = null;
                if (field2 != null && !"".equals(field2)) {
                    method3 = o1.getClass().getMethod(field2);
                    method4 = o2.getClass().getMethod(field2);
                }

                if ("desc".equals(sortOrder)) {
                    // Values are compared as their toString text, so numbers sort lexically and
                    // "10" comes before "9". A method that returns null throws a
                    // NullPointerException, which is not caught here.
                    result = method2.invoke(o2).toString().compareTo(method1.invoke(o1).toString());
                } else { //asc for default
                    result = method1.invoke(o1).toString().compareTo(method2.invoke(o2).toString());
                }

                // compare field2 if field1 is same
                if (result == 0 && field2 != null && !"".equals(field2)) {
                    if ("desc".equals(sortOrder)) {
                        result = method4.invoke(o2).toString().compareTo(method3.invoke(o1).toString());
                    } else { //asc for default
                        result = method3.invoke(o1).toString().compareTo(method4.invoke(o2).toString());
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // A missing method or a failed call leaves result where it was, which is 0 if it
                // failed before the first comparison, so those elements count as equal.
                e.printStackTrace();
            }
            return result;
        });
    }

    public void sortByTimestamp(List<GraphData> list, String sortOrder) {
        // Descending order puts the newest timestamp first.
        Collections.sort(list, (o1, o2) -> "desc".equals(sortOrder) ?
                Long.compare(o2.getTimestamp(), o1.getTimestamp()) :
                Long.compare(o1.getTimestamp(), o2.getTimestamp()));
    }
}
