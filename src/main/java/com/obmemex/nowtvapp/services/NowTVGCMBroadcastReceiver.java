/*
 * Declares an empty deprecated class with no members or behavior.
 */
package com.obmemex.nowtvapp.services;

@Deprecated
public class NowTVGCMBroadcastReceiver {}
