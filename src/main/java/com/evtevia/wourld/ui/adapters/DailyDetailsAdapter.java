/*
 * Feeds a RecyclerView with one row per DailyForecast, showing temperature range, date, summary
 * and detail figures. Every position divisible by 3 uses one of two ad layouts, alternating
 * between them, and that row is still filled with the forecast at that position, because the ad
 * holder extends the forecast holder. The item count is the forecast count, so ad rows neither add
 * positions nor shift indexes. onCreateViewHolder inflates the layout chosen by getItemViewType,
 * and onBindViewHolder fills in a random native ad, when allowed and available, and then the
 * forecast.
 */
package com.evtevia.wourld.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bsoft.core.NativeAdManager;
import com.bstech.weatherlib.models.DailyForecast;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.UnitFormatter;
import com.evtevia.wourld.utils.AppUtils;
import weather.lib.core.utils.WeatherUtils;
import com.speedox.wourld.weatherapp.R;

import java.util.List;
import java.util.Random;

public class DailyDetailsAdapter extends RecyclerView.Adapter<DailyDetailsAdapter.DailyViewHolder> {
    /**
     * The view-type values are compared in onCreateViewHolder to pick the layout, and in
     * onBindViewHolder to tell ad rows apart.
     */
    private static final int VIEW_TYPE_DAILY = 0;
    private static final int VIEW_TYPE_NATIVE_AD = 1;
    private static final int VIEW_TYPE_NATIVE_AD_2 = 2;

    private Context context;
    private List<DailyForecast> dailyList;
    private List<UnifiedNativeAd> nativeAds;
    private String timeZoneId;
    /**
     * The time pattern is read once here, so sunrise and sunset rows keep the pattern that was
     * current when the adapter was built.
     */
    private String timePattern;

    public DailyDetailsAdapter(Context context, List<DailyForecast> dailyList, String timeZoneId) {
        this.context = context;
        this.dailyList = dailyList;
        this.timeZoneId = timeZoneId;
        timePattern = AppUtils.getTimePattern();
        // The ad list is fetched once here, and each bind reads from that same list.
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    /**
     * Appends a space so a value can follow the label directly.
     */
    private String getLabel(int id) {
        return context.getString(id) + " ";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull DailyDetailsAdapter.DailyViewHolder holder, int position) {
        // The cast holds because every non-daily view type is created as NativeAdsViewHolder. A
        // new random ad is drawn on each bind, so a recycled row may show a different ad. In the
        // pro version, or when no ads are loaded, the ad view is left as the layout defines it.
        if (!MyApplication.isProVersion && getItemViewType(position) != VIEW_TYPE_DAILY && !nativeAds.isEmpty()) {
            UnifiedNativeAd item = nativeAds.get(new Random().nextInt(nativeAds.size()));
            populateNativeAd(item, ((NativeAdsViewHolder) holder).adView);
        }

        DailyForecast item = dailyList.get(position);
        holder.iconWeather.setImageResource(WeatherUtils.getIconResource(context, item.weatherIcon, false));
        // Builds min, the degree label and a space, then "~ ", then max, the label and a space;
        // for example, formatted values 12 and 20 give "12<deg> ~ 20<deg> ".
        holder.textTemperature.setText(UnitFormatter.formatTemperature(item.minTemperature) + getLabel(R.string._do) + "~ " +
                UnitFormatter.formatTemperature(item.maxTemperature) + getLabel(R.string._do));
        // The date is formatted in the location's time zone, as for example "Mon, Jan 05".
        holder.textDate.setText(WeatherUtils.formatTime(timeZoneId, item.time, "EEE, MMM dd"));
        holder.textWeather.setText(item.summary);
        holder.textPrecipitation.setText(getLabel(R.string.precipitation) + UnitFormatter.formatPrecipitation(item.precipitation));
        // Probabilities and cloud cover are shown as the raw number followed by "%".
        holder.textThunderstorm.setText(getLabel(R.string.thunderstorm) + item.thunderstormProbability + "%");
        holder.textCloudCover.setText(getLabel(R.string.cloud_cover) + item.cloudCover + "%");
        holder.textMoonPhase.setText(getLabel(R.string.moon_phase) + item.moonPhase);
        holder.textWindSpeed.setText(getLabel(R.string.wind_speed) + UnitFormatter.formatWindSpeed(item.windSpeed));
        holder.textWindDirection.setText(getLabel(R.string.wind_direction) + item.windDirection);
        // Sunrise and sunset use the time pattern captured in the constructor.
        holder.textSunRise.setText(getLabel(R.string.sun_rise) + WeatherUtils.formatTime(timeZoneId, item.sunrise, timePattern));
        holder.textSunSet.setText(getLabel(R.string.sun_set) + WeatherUtils.formatTime(timeZoneId, item.sunset, timePattern));
        holder.textRainProbability.setText(getLabel(R.string.rain_probability) + item.rainProbability + "%");
        holder.textSnowProbability.setText(getLabel(R.string.snow_probability) + item.snowProbability + "%");
    }

    @Override
    public int getItemViewType(int position) {
        // Traced: position 0 gives ad type 1, 3 gives type 2, 6 gives type 1, 9 gives type 2, and
        // every position not divisible by 3 is a daily row; position 0 is therefore always an ad
        // layout.
        return position % 3 == 0
                ?
                (position % 2 == 0 ? VIEW_TYPE_NATIVE_AD : VIEW_TYPE_NATIVE_AD_2) :
                VIEW_TYPE_DAILY;
    }

    @NonNull
    @Override
    public DailyDetailsAdapter.DailyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NATIVE_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_daily_ads, parent, false);
            return new NativeAdsViewHolder(view);
        } else if (viewType == VIEW_TYPE_NATIVE_AD_2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_daily_ads_2, parent, false);
            return new NativeAdsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_daily_detail, parent, false);
            return new DailyViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // Ads take no extra positions, so the count is exactly the forecast count, and an empty
        // list shows no rows.
        return dailyList.size();
    }

    /**
     * Registers the ad's asset views, fills the headline and call-to-action, hides the icon if the
     * ad has none, and shows either the star rating or the advertiser. setNativeAd is called last,
     * once every asset view has been registered and filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Media content is center-cropped to fill its view.
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Show the star rating if present, otherwise the advertiser.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                // INVISIBLE rather than GONE keeps the advertiser's space in the layout when there
                // is neither a rating nor an advertiser.
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.GONE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * ButterKnife.bind fills these fields through the generated binding class for the holder's
     * runtime class.
     */
    class DailyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_temperature)
        TextView textTemperature;
        @BindView(R.id.text_weather)
        TextView textWeather;
        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;
        @BindView(R.id.text_wind_speed)
        TextView textWindSpeed;
        @BindView(R.id.text_wind_direction)
        TextView textWindDirection;
        @BindView(R.id.text_cloud_cover)
        TextView textCloudCover;
        @BindView(R.id.text_sun_rise)
        TextView textSunRise;
        @BindView(R.id.text_sun_set)
        TextView textSunSet;
        @BindView(R.id.text_moon_phase)
        TextView textMoonPhase;
        @BindView(R.id.text_thunderstorm)
        TextView textThunderstorm;
        @BindView(R.id.text_rain_probability)
        TextView textRainProbability;
        @BindView(R.id.text_snow_probability)
        TextView textSnowProbability;

        DailyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The parent constructor's bind call runs with this holder's runtime class, so the ad binding
     * also fills adView.
     */
    class NativeAdsViewHolder extends DailyViewHolder {
        @BindView(R.id.ad_view)
        UnifiedNativeAdView adView;

        NativeAdsViewHolder(View itemView) {
            super(itemView);
        }
    }
}
