package org.apache.http.message;

public class BasicHttpResponse implements org.apache.http.HttpResponse {
}
