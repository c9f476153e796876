/*
 * A settings row built from the icon_preference layout that shows an icon and an ad marker.
 * setIconPref stores both drawables and calls notifyChanged, which leads to onBindView. There,
 * each ImageView becomes visible with its drawable, or GONE when that drawable is null. A layout
 * that lacks either view id is skipped without error.
 */
package pl.oblevia.flowersmagictouchfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A preference that shows an icon and an optional ad marker.
 */
public class IconPreference extends Preference {

	private Drawable icon = null;
    private Drawable markerAd = null;

	/**
	 * Every constructor sets the custom layout, so the row looks the same whether it is built in
	 * code or inflated from XML.
	 */
	public IconPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.icon_preference);
	}

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.icon_preference);
	}

	public IconPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.icon_preference);
	}

	@Override
	protected void onBindView(View view){
		super.onBindView(view);

		ImageView imageView = view.findViewById(R.id.iconPrefer);
		if(imageView != null){
			if(icon != null){
				imageView.setImageDrawable(icon);
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}

        ImageView markerAdImgVw = view.findViewById(R.id.markerAd);
        if(markerAdImgVw != null){
            if(markerAd != null){
                markerAdImgVw.setImageDrawable(markerAd);
                markerAdImgVw.setVisibility(View.VISIBLE);
            }else{
                markerAdImgVw.setVisibility(View.GONE);
            }
        }
	}

	public void setIconPref(Drawable icon, Drawable marker) {
		this.icon = icon;
        this.markerAd = marker;

		// Triggers a rebind of the shown row, so the new drawables appear without rebuilding the
		// screen.
		notifyChanged();
	}
}
