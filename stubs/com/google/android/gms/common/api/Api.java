// Stand-in for Play Services' Api: names an API for the client builder.
package com.google.android.gms.common.api;

public class Api {
}
