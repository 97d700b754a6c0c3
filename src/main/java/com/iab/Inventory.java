/*
 * Holds purchases that MyHelper adds straight to the package-visible list; the getter returns that
 * same list.
 */
package com.iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<Purchase> mPurchases = new ArrayList<>();

    public List<Purchase> getAllPurchases() { return mPurchases; }
}
