/*
 * String constants for event keys and request-result values, kept in one interface so the same
 * names are used wherever event parameter maps, such as those for AdSdk.onEvent, are built.
 */
package com.cydelor.ad;

public interface IConstantKey
{
    String EVENT_KEY_REQUEST = "request";
    String EVENT_KEY_SHOW = "show";
    String EVENT_KEY_CLICK = "click";
    String EVENT_KEY_SLOT_ID = "slotId";
    String EVENT_KEY_COUNTRY = "country";
    String EVENT_KEY_API_VERSION = "apiVersion";

    String EVENT_VALUE_REQUEST_VALUE_FILL = "filled";
    String EVENT_VALUE_REQUEST_VALUE_NORESPONSE = "no_response";
    String EVENT_VALUE_REQUEST_VALUE_NOFILL = "no_fill";
}
