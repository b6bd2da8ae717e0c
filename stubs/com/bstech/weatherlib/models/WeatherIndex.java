// Stand-in for the weather library's WeatherIndex model (not served): the app only names it in listener signatures.
package com.bstech.weatherlib.models;

public class WeatherIndex {
}
