package org.apache.http.message;

public class BasicHeader implements org.apache.http.Header {
}
