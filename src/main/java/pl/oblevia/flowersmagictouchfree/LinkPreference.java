/*
 * A settings row that opens a URL in a viewer when tapped. The url, label and icon resource id
 * come from XML attributes in the OBLEVIA namespace or from the setters. onCreateView inflates
 * link_preference, and onBindView fills in the label, the click handler and the icon. The icon
 * comes from a positive resource id, otherwise from iconUrl through Universal Image Loader. Errors
 * in either step are logged rather than thrown.
 */
package pl.oblevia.flowersmagictouchfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class LinkPreference extends Preference {

    private final String TAG = getClass().getName();
	private static final String ANDROIDNS="http://schemas.android.com/apk/res/android";
	/**
	 * Only attributes in this namespace are read as url, label and icon.
	 */
	private static final String OBLEVIA = "http://oblevia.pl";

    private ImageView mIconView;
    private TextView mDescriptionText;

    private int iconId;
    private String iconUrl;
	private String url = "";
	private String label = "";

    /**
     * No attributes are read here, so url and label stay "" and iconId stays 0 until the setters
     * are called.
     */
    public LinkPreference(Context context) {
        super(context);
    }

    public LinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference(context, attrs);
    }

	public LinkPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreference(context, attrs);
	}

	private void initPreference(Context context, AttributeSet attrs) {
		setValuesFromXml(attrs);
	}

    private void setValuesFromXml(AttributeSet attrs) {
		url = getAttributeStringValue(attrs, OBLEVIA, "url", "");
		label = getAttributeStringValue(attrs, OBLEVIA, "label", "");
        // A missing attribute yields 0, which sends updateView down the iconUrl path.
        iconId = attrs.getAttributeResourceValue(OBLEVIA, "icon", 0);
    }

    /**
     * None of the setters call notifyChanged, so new values show on the next bind.
     */
    public void setIconId(int iconId){
        this.iconId = iconId;
    }

    public void setIconUrl(String iconUrl){
        this.iconUrl = iconUrl;
    }

	public void setUrl(String url){
		this.url = url;
	}

	public void setLabel(String label){
		this.label = label;
	}
    /**
     * An absent attribute yields defaultValue, which is "" for both callers.
     */
    private String getAttributeStringValue(AttributeSet attrs, String namespace, String name, String defaultValue) {
		String value = attrs.getAttributeValue(namespace, name);
		if (value == null) value = defaultValue;
		return value;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
        // If inflation throws, the error is logged and layout is returned as null.
        LinearLayout layout = null;
        try {
            LayoutInflater li = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) li.inflate(R.layout.link_preference, parent, false);
        } catch(Exception e) {
            Log.e(TAG, "Error creating link preference", e);
        }
		return layout;
	}

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        updateView(view);
    }

    protected void updateView(View view) {
        try {
            // The layout root must be a LinearLayout. Otherwise the cast throws, the outer catch
            // logs it, and nothing below is bound.
            LinearLayout layout = (LinearLayout)view;

			// The url field is read at click time, so a later setUrl takes effect without a
			// rebind.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if(url != null && url.length() > 0) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(i);
					}
				}
			});

            mDescriptionText = layout.findViewById(R.id.txvLinkDescription);
            // String.valueOf turns a null label, which setLabel allows, into the text "null".
            mDescriptionText.setText(String.valueOf(label));

            mIconView = layout.findViewById(R.id.linkPreferenceIcon);
            // 0 or a negative id means no resource icon, and the image is loaded from iconUrl
            // instead.
            if(iconId > 0) {
                Drawable icon = getContext().getResources().getDrawable(iconId);
                mIconView.setImageDrawable(icon);
            } else {
                ImageLoader.getInstance().displayImage(iconUrl, mIconView);
            }
        } catch(Exception e) {
            Log.e(TAG, "Error updating link preference", e);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default value is taken as a string.
        return a.getString(index);
    }
}
