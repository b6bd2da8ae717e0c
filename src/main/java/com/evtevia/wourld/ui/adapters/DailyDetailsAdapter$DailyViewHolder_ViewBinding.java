/*
 * Binds the fourteen views of a daily forecast row into the matching fields of DailyViewHolder and
 * clears them again on unbind. The constructor looks up each id in the source view and casts it to
 * the field's type; if a view is missing or has the wrong type, binding fails with an error naming
 * that field. unbind can run once only: it clears the stored holder first, so a second call throws
 * instead of nulling fields again.
 */
package com.evtevia.wourld.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.speedox.wourld.weatherapp.R;

public class DailyDetailsAdapter$DailyViewHolder_ViewBinding implements Unbinder {
  /**
   * Not null while bound; set to null by unbind, which marks the bindings as cleared.
   */
  private DailyDetailsAdapter.DailyViewHolder target;

  @UiThread
  public DailyDetailsAdapter$DailyViewHolder_ViewBinding(DailyDetailsAdapter.DailyViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name is used only in the error raised when the id is missing or holds a
    // different view type.
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
    target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
    target.textPrecipitation = Utils.findRequiredViewAsType(source, R.id.text_precipitation, "field 'textPrecipitation'", TextView.class);
    target.textWindSpeed = Utils.findRequiredViewAsType(source, R.id.text_wind_speed, "field 'textWindSpeed'", TextView.class);
    target.textWindDirection = Utils.findRequiredViewAsType(source, R.id.text_wind_direction, "field 'textWindDirection'", TextView.class);
    target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
    target.textSunRise = Utils.findRequiredViewAsType(source, R.id.text_sun_rise, "field 'textSunRise'", TextView.class);
    target.textSunSet = Utils.findRequiredViewAsType(source, R.id.text_sun_set, "field 'textSunSet'", TextView.class);
    target.textMoonPhase = Utils.findRequiredViewAsType(source, R.id.text_moon_phase, "field 'textMoonPhase'", TextView.class);
    target.textThunderstorm = Utils.findRequiredViewAsType(source, R.id.text_thunderstorm, "field 'textThunderstorm'", TextView.class);
    target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
    target.textSnowProbability = Utils.findRequiredViewAsType(source, R.id.text_snow_probability, "field 'textSnowProbability'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyDetailsAdapter.DailyViewHolder target = this.target;
    // A second unbind reaches this check with a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored holder is cleared before its fields, so even if a later step fails, this binding
    // still counts as cleared.
    this.target = null;

    target.iconWeather = null;
    target.textDate = null;
    target.textTemperature = null;
    target.textWeather = null;
    target.textPrecipitation = null;
    target.textWindSpeed = null;
    target.textWindDirection = null;
    target.textCloudCover = null;
    target.textSunRise = null;
    target.textSunSet = null;
    target.textMoonPhase = null;
    target.textThunderstorm = null;
    target.textRainProbability = null;
    target.textSnowProbability = null;
  }
}
