// Stand-in for the maker's ad library (com.bsoft.core, not served): the ad controller type,
// which the app only declares as a field. It holds nothing.
package com.bsoft.core;

public class AdController {
}
