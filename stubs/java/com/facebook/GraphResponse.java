// Stand-in for the Facebook SDK's GraphResponse (the Graph API is not served here): MBC only receives it.
package com.facebook;

public class GraphResponse {
}
