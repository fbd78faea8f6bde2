package org.apache.http;

public interface Header {
}
