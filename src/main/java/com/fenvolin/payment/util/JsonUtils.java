package com.fenvolin.payment.util;

/**
 * The lenient JSON readers of {@link JsonUtils2} (a missing key or a wrong type gives a default),
 * under the name the payment requests and pages use.
 */
public class JsonUtils extends JsonUtils2 {
}
