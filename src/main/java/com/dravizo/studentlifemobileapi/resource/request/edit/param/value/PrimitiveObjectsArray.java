/*
 * Holds an ordered, mixed list of values in one ArrayList: nested arrays of the same kind,
 * booleans, doubles, integers, JSON objects, longs and strings. The typed add and remove methods
 * all work on that list, and iteration walks it in insertion order. The array edit parameter takes
 * one of these as its value, as the friend-request set shows.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PrimitiveObjectsArray implements Iterable<Object>{

    /**
     * Single backing list shared by every add and remove method; adds append at the end, so
     * duplicates are kept.
     */
    private final List<Object> objectsList = new ArrayList<>();

    public void addArray(final PrimitiveObjectsArray array) {
        this.objectsList.add(array);
    }

    public void addBoolean(final Boolean value) {
        this.objectsList.add(value);
    }

    public void addDouble(final Double value) {
        this.objectsList.add(value);
    }

    public void addInteger(final Integer integer) {
        this.objectsList.add(integer);
    }

    public void addJSONObject(final JSONObject jsonObject) {
        this.objectsList.add(jsonObject);
    }

    public void addLong(final Long value) {
        this.objectsList.add(value);
    }

    public void addString(final String s) {
        this.objectsList.add(s);
    }

    /*
     * Iterable interface implementation
     */

    @Override
    public Iterator<Object> iterator() {
        // Returns the backing list's own iterator rather than one over a copy.
        return this.objectsList.iterator();
    }

    public void removeArray(final PrimitiveObjectsArray array) {
        // List.remove deletes only the first equal element and does nothing when none matches.
        this.objectsList.remove(array);
    }

    public void removeBoolean(final Boolean value) {
        this.objectsList.remove(value);
    }

    public void removeDouble(final Double value) {
        this.objectsList.remove(value);
    }

    public void removeInteger(final Integer integer) {
        // Because the argument is an Integer object, List.remove(Object) is chosen, not remove(int
        // index): removing 3 deletes the first element equal to 3, not the element at position 3.
        this.objectsList.remove(integer);
    }

    public void removeJSONObject(final JSONObject jsonObject) {
        this.objectsList.remove(jsonObject);
    }

    public void removeLong(final Long value) {
        this.objectsList.remove(value);
    }

    public void removeString(final String s) {
        this.objectsList.remove(s);
    }

}
