// Stand-in for the weather library's MinutelyForecast model (not served): the app only names it in listener signatures.
package com.bstech.weatherlib.models;

public class MinutelyForecast {
}
