package com.cydelor.ad;

/**
 * An ad a listener is told about: every native ad, banner and interstitial of the library.
 */
public interface Ad {
}
