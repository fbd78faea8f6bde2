package org.apache.http.entity;

public class BasicHttpEntity implements org.apache.http.HttpEntity {
}
