// Test-only stand-in for the platform's legacy Apache HTTP types (org.apache.http, part of the
// Android framework on a device, absent from Robolectric's android-all). Volley's BaseHttpStack
// names them in a deprecated adapter it never calls here; the JVM's verifier only needs the types.
package org.apache.http;

public interface StatusLine {
}
