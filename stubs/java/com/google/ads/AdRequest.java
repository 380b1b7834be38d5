// Stand-in for the ads SDK's ad request (no served package has this API).
package com.google.ads;

public class AdRequest {
}
