/* Stand-in for the com.adsdk.sdk ad that banner callbacks name. */
package com.adsdk.sdk;

public class Ad {
}
