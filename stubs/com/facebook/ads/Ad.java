// Stand-in for the Facebook Audience Network SDK: no network, no screen.
package com.facebook.ads;

public interface Ad {
}
