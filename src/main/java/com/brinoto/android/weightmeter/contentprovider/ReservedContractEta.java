/*
 * Declares an empty public class that defines no fields or methods.
 */
package com.brinoto.android.weightmeter.contentprovider;

public class ReservedContractEta {
}
