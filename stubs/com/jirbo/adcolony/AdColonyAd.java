// Stand-in for the AdColony SDK's AdColonyAd: one ad play.
package com.jirbo.adcolony;

public class AdColonyAd {
}
