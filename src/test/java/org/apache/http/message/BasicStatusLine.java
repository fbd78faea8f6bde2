package org.apache.http.message;

public class BasicStatusLine implements org.apache.http.StatusLine {
}
