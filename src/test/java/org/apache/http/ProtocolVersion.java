package org.apache.http;

public class ProtocolVersion {
}
