// Stands in for the Google Play services client: an API that a client is built with (only taken).
package com.google.android.gms.common.api;

public final class Api {
}
