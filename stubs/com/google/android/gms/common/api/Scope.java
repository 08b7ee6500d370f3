// Stand-in for Play Services' Scope: names an access scope for the client builder.
package com.google.android.gms.common.api;

public class Scope {
}
